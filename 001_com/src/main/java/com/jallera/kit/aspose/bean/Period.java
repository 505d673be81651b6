/*
 * Bean for a period field, built from each "period" element; a non-empty format formats both
 * period dates, which are joined with localized from/to labels.
 */
package com.jallera.kit.aspose.bean;

import com.jallera.kit.aspose.base.beans.BaseFormatElement;

import org.w3c.dom.Element;

public class Period extends BaseFormatElement
{
	private static final long serialVersionUID = 1L;

	public Period(String name, String fieldName, String formula, String format, String emptyValue, int index)
	{
		super(name, fieldName, formula, format, emptyValue, index);
	}

	public Period(Element dateElement, int index)
	{
		super(dateElement, index);
	}
}
