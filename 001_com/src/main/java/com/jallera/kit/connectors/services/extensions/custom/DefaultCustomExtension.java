/*
 * Publishes the current context and resource to thread-local storage so that later code on the
 * same thread can read them back. execute always returns 1.
 */
package com.jallera.kit.connectors.services.extensions.custom;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.jallera.kit.connectors.services.base.BaseCustomExecuteServiceConnector;
import com.jallera.kit.utils.ThreadLocalUtils;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * Specific implementation of a CustomExtension.
 * Stores the current context and resource in the thread-local values.
 *
 */


public class DefaultCustomExtension extends BaseCustomExecuteServiceConnector {

	private static final Logger LOG = Logger.getLogger(DefaultCustomExtension.class);

	@Override
	public int execute(IContext context, int eventType, String eventName, Element customElement) throws Exception {
		HashMap<String, Object> values = new HashMap<String, Object>();
		// Readers of the thread-local map must use the keys CURRENT_CONTEXT and CURRENT_RESOURCE
		// to find these two values.
		values.put("CURRENT_CONTEXT", context);
		values.put("CURRENT_RESOURCE", this.getResource());
		ThreadLocalUtils.set(values);
		return 1;
	}
}
