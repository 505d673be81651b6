/*
 * Tells whether a value is empty: null, a string judged empty by StringUtils.isEmpty, or an empty
 * Collection. A validation context also gives true. Any other type throws
 * IllegalArgumentException.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdoc.sdk.utils.StringUtils;

import java.util.Collection;

public class IsEmptyFunction extends BaseFormulaFunction {

	public boolean execute(Object obj) {

		if (isValidationContext()) {
			return true;
		}

		if (obj == null) {
			return true;
		}

		if (obj instanceof String) {

			return StringUtils.isEmpty((String) obj);
		}

		if (obj instanceof Collection) {

			return ((Collection<?>) obj).isEmpty();
		}

		// Other types are rejected rather than treated as non-empty.
		throw new IllegalArgumentException(obj.getClass().getName() + " type is not supported! Only java.lang.String or java.util.Collection are supported");
	}
}
