/*
 * Bean for a group field, built by ModelUtils.fillElements from each "group" element; it is not a
 * BaseFormatElement, so it carries no display format.
 */
package com.jallera.kit.aspose.bean;

import com.jallera.kit.aspose.base.beans.BaseElement;

import org.w3c.dom.Element;

public class Group extends BaseElement
{
	private static final long serialVersionUID = 1L;

	public Group(String name, String fieldName, String formula, String emptyValue,int index)
	{
		super(name, fieldName, formula, emptyValue,index);
	}

	public Group(Element groupElement, int index)
	{
		super(groupElement, index);
	}
}
