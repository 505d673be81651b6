/* Stand-in for the host platform, which is not available here: computes a formula (a variable of a format) in a formula context and writes its value as text. */
package com.galtefen.vdoc.core.helpers;

import com.galtefen.commons.formulas.Formula;
import com.galtefen.vdp.localization.interfaces.IFormatService;
import com.galtefen.vdp.workflow.classes.FormulaContext;
import com.galtefen.vdp.workflow.classes.FormulaResource;

import java.util.Date;

public final class VariableFormulaHelper {

	private VariableFormulaHelper() {
	}

	/**
	 * The formula's value as text: a date or a number written with the format service (when one is
	 * given), null as "", anything else as its text. When validating, the formula is not computed and "" comes back.
	 */
	public static String evaluateVariable(String expression, FormulaContext context, IFormatService format, boolean validation) {
		if (validation) {
			return "";
		}
		Object value = new Formula(expression).execute(new FormulaResource(context));
		if (value == null) {
			return "";
		}
		if (format != null && value instanceof Date) {
			return format.getDateFormat().format(value);
		}
		if (format != null && value instanceof Number) {
			return format.getNumberFormat().format(value);
		}
		return value.toString();
	}
}
