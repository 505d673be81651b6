/*
 * Bean for a user field, built by ModelUtils.fillElements from each "user" element; it is not a
 * BaseFormatElement, so it has no format.
 */
package com.jallera.kit.aspose.bean;

import com.jallera.kit.aspose.base.beans.BaseElement;

import org.w3c.dom.Element;

public class User extends BaseElement
{
	private static final long serialVersionUID = 1L;

	public User(String name, String fieldName, String formula, String emptyValue,int index)
	{
		super(name, fieldName, formula, emptyValue,index);
	}

	public User(Element userElement, int index)
	{
		super(userElement, index);
	}
}
