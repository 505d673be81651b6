/*
 * Exposes a count-if as a formula function. It passes the list, the operator name and the target
 * straight to FunctionUtils.countIf, which returns the count. The constants name operator strings
 * for callers; which ones are accepted is decided inside countIf.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.jallera.kit.utils.FunctionUtils;

import java.util.List;

public class CountIfFunction extends BaseFormulaFunction {

	private static final Logger LOG = Logger.getLogger(CountIfFunction.class);

	public static final String OPERATOR_EQUALS = "equals";
	public static final String OPERATOR_NOT_EQUALS = "notEquals";
	public static final String OPERATOR_GREATER_THAN = "greaterThan";
	public static final String OPERATOR_GREATER_OR_EQUALS = "greaterOrEquals";
	public static final String OPERATOR_LOWER_THAN = "lowerThan";
	public static final String OPERATOR_LOWER_OR_EQUALS = "lowerOrEquals";
	public static final String OPERATOR_CONTAINS = "contains";

	/**
	 * Static, with no validation-context check, so it runs the count even where the other
	 * functions here return early.
	 */
	public static int execute(List<Object> array, String operator, Object target) {

		return FunctionUtils.countIf(array, operator, target);
	}
}
