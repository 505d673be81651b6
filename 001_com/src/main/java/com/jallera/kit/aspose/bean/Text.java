/*
 * Bean for a text field, built by ModelUtils.fillElements from each "text" element; it is not a
 * BaseFormatElement, so it has no format.
 */
package com.jallera.kit.aspose.bean;

import com.jallera.kit.aspose.base.beans.BaseElement;

import org.w3c.dom.Element;

public class Text extends BaseElement
{
	private static final long serialVersionUID = 1L;

	public Text(String name, String fieldName, String formula, String emptyValue, int index)
	{
		super(name, fieldName, formula, emptyValue, index);
	}

	public Text(Element textElement, int index)
	{
		super(textElement, index);
	}
}
