/*
 * Bean for a boolean field, built from each "boolean" element; a format containing either
 * ModelUtils marker constant turns java.lang.Boolean values into that marker.
 */
package com.jallera.kit.aspose.bean;

import com.jallera.kit.aspose.base.beans.BaseFormatElement;

import org.w3c.dom.Element;

public class Boolean extends BaseFormatElement
{
	private static final long serialVersionUID = 1L;

	public Boolean(String name, String fieldName, String formula, String format, String emptyValue, int index)
	{
		super(name, fieldName, formula, format, emptyValue, index);
	}

	public Boolean(Element integerElement, int index)
	{
		super(integerElement, index);
	}
}
