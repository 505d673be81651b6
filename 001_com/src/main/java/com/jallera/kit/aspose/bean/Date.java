/*
 * Bean for a date field, built from each "date" element; a non-empty format turns java.util.Date
 * values into strings through DateUtils.dateToString.
 */
package com.jallera.kit.aspose.bean;

import com.jallera.kit.aspose.base.beans.BaseFormatElement;

import org.w3c.dom.Element;

public class Date extends BaseFormatElement
{
	private static final long serialVersionUID = 1L;

	public Date(String name, String fieldName, String formula, String format, String emptyValue, int index)
	{
		super(name, fieldName, formula, format, emptyValue, index);
	}

	public Date(Element dateElement, int index)
	{
		super(dateElement, index);
	}
}
