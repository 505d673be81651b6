/* Stand-in for the host platform, which is not available here: a property compared with a value. */
package com.galtefen.commons.filters;

public class PropertyFilter implements Filter {

	private final String propertyName;
	private final int operator;
	private final Object value;

	public PropertyFilter(String propertyName, int operator, Object value) {
		this.propertyName = propertyName;
		this.operator = operator;
		this.value = value;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public int getOperator() {
		return operator;
	}

	public Object getValue() {
		return value;
	}
}
