/*
 * Bean for an integer field, built from each "integer" element; a non-empty format is applied to
 * any Number value through DecimalFormat.
 */
package com.jallera.kit.aspose.bean;

import com.jallera.kit.aspose.base.beans.BaseFormatElement;

import org.w3c.dom.Element;

public class Integer extends BaseFormatElement
{
	private static final long serialVersionUID = 1L;

	public Integer(String name, String fieldName, String formula, String format, String emptyValue,int index)
	{
		super(name, fieldName, formula, format, emptyValue,index);
	}

	public Integer(Element integerElement, int index)
	{
		super(integerElement, index);
	}
}
