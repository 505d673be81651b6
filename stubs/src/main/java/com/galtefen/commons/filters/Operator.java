/* Stand-in for the host platform, which is not available here: the operators of query conditions and their SQL forms: 1 =, 2 <>,
 * 3 <, 4 <=, 5 >, 6 >=, 14 LIKE, 20 NOT LIKE. */
package com.galtefen.commons.filters;

public class Operator {

	public static String getSqlOp(int operator) {
		switch (operator) {
			case 1:
				return "=";
			case 2:
				return "<>";
			case 3:
				return "<";
			case 4:
				return "<=";
			case 5:
				return ">";
			case 6:
				return ">=";
			case 14:
				return "LIKE";
			case 20:
				return "NOT LIKE";
			default:
				throw new IllegalArgumentException("Unknown operator " + operator);
		}
	}
}
