/* Stand-in for the host platform, which is not available here: a menu that opens from a button: its items. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.ArrayList;
import java.util.List;

public class CtlPopupMenu extends Widget {

	private final List<Widget> items = new ArrayList<>();

	public List<Widget> getItems() {
		return items;
	}

	/** Adds an item of that name and text to the menu. */
	public CtlPopupMenuItem addItem(String name, CtlText text) {
		CtlPopupMenuItem item = new CtlPopupMenuItem(name, text);
		items.add(item);
		return item;
	}

	/** An item of the menu: a button. */
	public static class CtlPopupMenuItem extends CtlButton {

		public CtlPopupMenuItem(String name, CtlText text) {
			super(name, text);
		}

		/** A CSS class of the item. */
		public void addStyle(String style) {
			addAttribute("class", style);
		}
	}
}
