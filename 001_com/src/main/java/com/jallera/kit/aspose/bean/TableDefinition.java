/*
 * Child definition built by ModelUtils.fillElements from each "table" element, with setup
 * delegated to BaseChildDefinition.
 */
package com.jallera.kit.aspose.bean;

import com.jallera.kit.aspose.base.beans.BaseChildDefinition;

import org.w3c.dom.Element;

/**
 * Bean represents table definition (Table).
 */
public class TableDefinition extends BaseChildDefinition
{

	public TableDefinition(Element tableElement, int index)
	{
		super(tableElement, index);
	}
}
