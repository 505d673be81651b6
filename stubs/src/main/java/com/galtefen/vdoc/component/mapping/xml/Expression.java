/* Stand-in for the host platform, which is not available here: an expression of a mapping: the left operand (a field of the
 * source side), the right operand (a target of the other side), the type of its value, and parameters. */
package com.galtefen.vdoc.component.mapping.xml;

import java.util.ArrayList;
import java.util.List;

public class Expression {

	private String leftOperandValue;
	private java.math.BigInteger rightOperandType;
	private String rightOperandValue;
	private String rightOperandValueType;
	private final List<Parameter> parameters = new ArrayList<>();

	public String getLeftOperandValue() {
		return leftOperandValue;
	}

	public void setLeftOperandValue(String leftOperandValue) {
		this.leftOperandValue = leftOperandValue;
	}

	public java.math.BigInteger getRightOperandType() {
		return rightOperandType;
	}

	public void setRightOperandType(java.math.BigInteger rightOperandType) {
		this.rightOperandType = rightOperandType;
	}

	public String getRightOperandValue() {
		return rightOperandValue;
	}

	public void setRightOperandValue(String rightOperandValue) {
		this.rightOperandValue = rightOperandValue;
	}

	public String getRightOperandValueType() {
		return rightOperandValueType;
	}

	public void setRightOperandValueType(String rightOperandValueType) {
		this.rightOperandValueType = rightOperandValueType;
	}

	public List<Parameter> getParameters() {
		return parameters;
	}
}
