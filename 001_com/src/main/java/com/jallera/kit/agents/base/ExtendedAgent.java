/*
 * Base for agents that gives subclasses formula evaluation, delegated to ExpressionUtils, and an
 * XML configuration that prefers the agent's custom XML over the standard configuration.
 */
package com.jallera.kit.agents.base;

import com.galtefen.vdoc.sdk.agent.base.BaseAgent;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.jallera.kit.utils.ExpressionUtils;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Element;

public abstract class ExtendedAgent extends BaseAgent {

	protected final String evaluateExpressions(String formula, IContext context, IResource resource, String language) {
		return ExpressionUtils.evaluate(formula, context, resource, language);
	}

	public Element getCustomConfiguration(){
		Element configuration = null;
		try {
			byte[] configurationBytes = ((com.galtefen.vdoc.agent.domain.BaseAgent) this.getAgent()).getCustomXMLConfiguration();
			// Null bytes mean no custom XML is stored, so the standard configuration from
			// getConfiguration is used instead.
			if(configurationBytes != null) {
				// The bytes are decoded and parsed as UTF-8, and only the root element is kept.
				configuration = XMLUtils.load(new String(configurationBytes, "UTF-8"), "UTF-8").getDocumentElement();
			} else {
				configuration = this.getConfiguration();
			}
		} catch (UnsupportedEncodingException e) {
			// On this failure the error is logged and null is returned.
			LOGGER.error(e);
		}
		return configuration;
	}

}
