/* Stand-in for the host platform, which is not available here: a value compared with another value. */
package com.galtefen.commons.filters;

public class ValueToValueFilter implements Filter {

	private final Object value1;
	private final int operator;
	private final Object value2;

	public ValueToValueFilter(Object value1, int operator, Object value2) {
		this.value1 = value1;
		this.operator = operator;
		this.value2 = value2;
	}

	public Object getValue1() {
		return value1;
	}

	public int getOperator() {
		return operator;
	}

	public Object getValue2() {
		return value2;
	}
}
