/*
 * Bean for a long field, built from each "long" element; a non-empty format is applied to any
 * Number value through DecimalFormat.
 */
package com.jallera.kit.aspose.bean;

import com.jallera.kit.aspose.base.beans.BaseFormatElement;

import org.w3c.dom.Element;

public class Long extends BaseFormatElement
{
	private static final long serialVersionUID = 1L;

	public Long(String name, String fieldName, String formula, String format, String emptyValue, int index)
	{
		super(name, fieldName, formula, format, emptyValue, index);
	}

	public Long(Element longElement, int index)
	{
		super(longElement, index);
	}
}
