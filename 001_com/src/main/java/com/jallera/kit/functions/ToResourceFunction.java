/*
 * Reads a byte[] property from a workflow instance, converts it to a resource with ConverterUtils,
 * and evaluates an expression on that resource through ExpressionUtils with the sysadmin context.
 * All three arguments are required. A missing property yields an empty string, and a value of any
 * other type raises SDKException.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.jallera.kit.utils.ConverterUtils;
import com.jallera.kit.utils.ExpressionUtils;

public class ToResourceFunction extends BaseFormulaFunction {
	
	private static final Logger LOG = Logger.getLogger(ToResourceFunction.class);

	public Object execute(IWorkflowInstance workflowInstance, String propertyName, String expression) {

		if (isValidationContext()) {
			return null;
		}
		
		if(workflowInstance==null) {
			throw new IllegalArgumentException("The 'workflowInstance' argument should not be null!");
		}
		
		if(propertyName==null) {
			throw new IllegalArgumentException("The 'propertyName' argument should not be null or empty!");
		}

		if(expression==null) {
			throw new IllegalArgumentException("The 'expression' argument should not be null or empty!");
		}
		
		Object rawValue = workflowInstance.getValue(propertyName);
		if ( rawValue == null ) {
			// Returns an empty string, not null, so callers see a blank value when the property is
			// unset.
			return "";
		}

		if (!(rawValue instanceof byte[])) {
			throw new SDKException("The value should be an instance of byte[] type.", new String[0]);
		}
		
		IResource iResource = ConverterUtils.toResource((byte[]) rawValue);
		
		Object result = ExpressionUtils.getValue(expression, getWorkflowModule().getSysadminContext(), (iResource));
	
		return result;
	}
}
