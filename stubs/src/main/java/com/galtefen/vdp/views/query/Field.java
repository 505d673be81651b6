/* Stand-in for the host platform, which is not available here: a filter of a view definition: a field compared with a value by an operator, or a raw SQL condition (operation). */
package com.galtefen.vdp.views.query;

public class Field {

	private String name;
	private String operator;
	private String value;
	private String operation;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}
}
