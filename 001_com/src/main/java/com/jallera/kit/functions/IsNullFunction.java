/*
 * Reports whether the argument is null; during validation it always answers true.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;

public class IsNullFunction extends BaseFormulaFunction {

	public boolean execute(Object object) {
		if (isValidationContext()) {
			return true;
		}

		if (object == null) {
			return true;
		} else {
			return false;
		}

	}

}
