/*
 * Collection counterpart of ToResourceFunction: the byte[] property is converted into several
 * resources and the expression is evaluated on each in iteration order, building a list of
 * results. A missing property yields an empty list, and validation returns null.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.jallera.kit.utils.ConverterUtils;
import com.jallera.kit.utils.ExpressionUtils;

import java.util.ArrayList;
import java.util.Collection;

public class ToResourcesFunction extends BaseFormulaFunction {
	
	private static final Logger LOG = Logger.getLogger(ToResourcesFunction.class);

	
	public Collection<Object> execute(IWorkflowInstance workflowInstance, String propertyName, String expression) {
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
			return new ArrayList<Object>();
		}

		if (!(rawValue instanceof byte[])) {
			throw new SDKException("The value should be an instance of byte[] type.", new String[0]);
		}		
		
	    Collection<IResource> iResources = ConverterUtils.toResources((byte[]) rawValue);
		 Collection<Object> results = new ArrayList<Object>();
		 
		 int i = 0; 
		 int size = iResources.size();
		
		 for(IResource iResource : iResources) {
		 // The cap lets eleven values through. With 12 or more resources, the twelfth pass finds i
		 // equal to 11, appends "..." and stops, giving 12 entries. A collection of exactly 11 is
		 // evaluated in full without the marker.
		 if (size > 10 && i > 10) {
			 results.add("...");
			 break;
		 } else {
			 Object value = ExpressionUtils.getValue(expression, getWorkflowModule().getSysadminContext(), (iResource));
	         results.add(value);
	         i++;
		 }
		 
	}
		 
		 return results;
	}
}
