/*
 * Returns the substring between two indexes. It falls back to the input unchanged when the input
 * is empty or either index is out of range.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.utils.StringUtils;

public class MiddleFunction extends BaseFormulaFunction {
	
	private static final Logger LOG = Logger.getLogger(MiddleFunction.class);

	public String execute(String value, int beginIndex, int endIndex) {
		
		if ( StringUtils.isEmpty(value) 
				|| ( beginIndex < 0 ) 
				|| ( beginIndex > value.length() )
				|| ( endIndex < 0 )
				|| ( endIndex > value.length() ) 
				|| ( beginIndex > endIndex )
			) {
			return value;
		}
		
		// For example, "abcdef" with 1 and 4 gives "bcd", while 4 and 1 give "abcdef".
		return value.substring(beginIndex, endIndex);
		
	}
}
