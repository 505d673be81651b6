/*
 * Child definition built by ModelUtils.fillElements from each "history" element, with all setup
 * delegated to BaseChildDefinition.
 */
package com.jallera.kit.aspose.bean;

import com.jallera.kit.aspose.base.beans.BaseChildDefinition;

import org.w3c.dom.Element;

/**
 * Bean represents history definition (DataModel).
 */
public class HistoryDefinition extends BaseChildDefinition
{
	public HistoryDefinition(Element viewElement, int index)
	{
		super(viewElement, index);
	}
}
