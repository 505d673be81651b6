/* Stand-in for the host platform, which is not available here: a property compared with another property. */
package com.galtefen.commons.filters;

public class PropertyToPropertyFilter implements Filter {

	private final String propertyName1;
	private final int operator;
	private final String propertyName2;

	public PropertyToPropertyFilter(String propertyName1, int operator, String propertyName2) {
		this.propertyName1 = propertyName1;
		this.operator = operator;
		this.propertyName2 = propertyName2;
	}

	public String getPropertyName1() {
		return propertyName1;
	}

	public int getOperator() {
		return operator;
	}

	public String getPropertyName2() {
		return propertyName2;
	}
}
