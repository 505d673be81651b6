/* Stand-in for the host platform, which is not available here: turns a formula written in a user's language into its system form. */
package com.galtefen.vdoc.core.helpers;

public class FormulaFunctionHelper {

	/** Formulas are written in their system form here, so the formula comes back as it is. */
	public static String getSystemFormula(String formula, String language) {
		return formula;
	}

	/** The formula in the user's language: formulas are written in their system form here, so it comes back as it is. */
	public static String getLocalizedFormula(String formula, String language) {
		return formula;
	}
}
