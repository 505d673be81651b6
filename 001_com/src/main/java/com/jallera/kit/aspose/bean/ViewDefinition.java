/*
 * Child definition built by ModelUtils.fillElements from each "view" element, with setup delegated
 * to BaseChildDefinition.
 */
package com.jallera.kit.aspose.bean;

import com.jallera.kit.aspose.base.beans.BaseChildDefinition;

import org.w3c.dom.Element;

/**
 * Bean represents view definition (DataModel).
 */
public class ViewDefinition extends BaseChildDefinition
{
	public ViewDefinition(Element viewElement, int index)
	{
		super(viewElement, index);
	}
}
