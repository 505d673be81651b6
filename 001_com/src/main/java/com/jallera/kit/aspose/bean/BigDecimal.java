/*
 * Bean for a decimal field, built by ModelUtils.fillElements from each "bigdecimal" element; when
 * its format is non-empty, that format is applied to Number values through DecimalFormat.
 */
package com.jallera.kit.aspose.bean;

import com.jallera.kit.aspose.base.beans.BaseFormatElement;

import org.w3c.dom.Element;

public class BigDecimal extends BaseFormatElement
{
	private static final long serialVersionUID = 1L;

	public BigDecimal(String name, String fieldName, String formula, String format, String emptyValue, int index)
	{
		super(name, fieldName, formula, format, emptyValue, index);
	}

	public BigDecimal(Element bigDecimalElement, int index)
	{
		super(bigDecimalElement, index);
	}
}
