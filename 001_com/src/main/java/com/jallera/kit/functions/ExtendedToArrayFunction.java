/*
 * Builds a list from its variable arguments and drops null elements. Duplicates are removed
 * through CollectionUtils.distinctList only when removeDuplicates is TRUE; a null flag counts as
 * false. A validation context gives null, and no arguments give an empty list.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdp.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ExtendedToArrayFunction extends BaseFormulaFunction {

	private static final long serialVersionUID = 1L;

	public List<Object> execute(Boolean removeDuplicates, Object... objects) {

		if (isValidationContext()) {
			return null;
		}

		List<Object> res = new ArrayList<>();

		if (objects == null || objects.length == 0) {
			return res;
		}

		for (Object obj : objects) {

			if (obj != null) {

				res.add(obj);
			}
		}

		if (removeDuplicates != null && removeDuplicates) {

			return CollectionUtils.distinctList(res);
		}

		return res;
	}
}
