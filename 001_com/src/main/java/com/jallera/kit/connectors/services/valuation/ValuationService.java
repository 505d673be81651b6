/*
 * Hands the whole valuation to ValuationServiceHelper.treatment and keeps the isFirst flag across
 * attachments.
 */
package com.jallera.kit.connectors.services.valuation;

import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.jallera.kit.connectors.services.valuation.base.AsposeServiceConnector;

import java.util.List;

/**
 * Valorization of attachments
 */
public class ValuationService extends AsposeServiceConnector {

	/** Constants */
	public static final String FLD_VALORIZATION_TYPE = "valorizationType";
	private static final long serialVersionUID = -7451365452360147117L;
	
	@Override
	protected void treatment(IAttachment attachment, String inputFileName) throws Exception {
		
		// The helper's returned flag is stored back, so the next attachment sees the updated
		// value.
		isFirst = ValuationServiceHelper.treatment(userContext, getWorkflowModule(), libraryModule, getServiceDefinition(), getResource(), attachment, isFirst);
	}
	
	@Override
	protected List<String> getAuthorizedExtensions() { 
    	return 	ValuationServiceHelper.getAuthorizedExtensions();
    }
}
