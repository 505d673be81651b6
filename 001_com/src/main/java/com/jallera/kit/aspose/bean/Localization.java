/*
 * Bean for a localization field, built by ModelUtils.fillElements from each "localization"
 * element; it is not a BaseFormatElement, so it carries no display format.
 */
package com.jallera.kit.aspose.bean;

import com.jallera.kit.aspose.base.beans.BaseElement;

import org.w3c.dom.Element;

public class Localization extends BaseElement
{
	private static final long serialVersionUID = 1L;

	public Localization(String name, String fieldName, String formula, String emptyValue,int index)
	{
		super(name, fieldName, formula, emptyValue,index);
	}

	public Localization(Element localizationElementt, int index)
	{
		super(localizationElementt, index);
	}
}
