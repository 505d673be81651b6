/* Stand-in for the host platform, which is not available here: a cell of a form design, with the components it holds. */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignCellBlock;
import com.galtefen.vdoc.sdk.ui.designer.base.BaseDesignContentComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DesignCellBlock implements IDesignCellBlock {

	private final Element cell;

	public DesignCellBlock(Element cell) {
		this.cell = cell;
	}

	/** The components of the cell, and those they hold, at any depth. */
	public Collection<BaseDesignContentComponent> getContentComponentsRecursively() {
		List<BaseDesignContentComponent> components = new ArrayList<>();
		NodeList elements = cell.getElementsByTagName("component");
		for (int i = 0; i < elements.getLength(); i++) {
			components.add(new BaseDesignContentComponent((Element) elements.item(i)));
		}
		return components;
	}
}
