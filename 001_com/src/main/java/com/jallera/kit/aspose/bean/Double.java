/*
 * Bean for a double field, built from each "double" element; a non-empty format is applied to any
 * Number value through DecimalFormat.
 */
package com.jallera.kit.aspose.bean;

import com.jallera.kit.aspose.base.beans.BaseFormatElement;

import org.w3c.dom.Element;

public class Double extends BaseFormatElement
{
	private static final long serialVersionUID = 1L;

	public Double(String name, String fieldName, String formula, String format, String emptyValue, int index)
	{
		super(name, fieldName, formula, format, emptyValue, index);
	}

	public Double(Element doubleElement, int index)
	{
		super(doubleElement, index);
	}
}
