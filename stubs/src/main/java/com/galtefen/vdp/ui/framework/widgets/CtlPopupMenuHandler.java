/* Stand-in for the host platform, which is not available here: the button that opens a popup menu, with its text. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.foundation.Widget;

public class CtlPopupMenuHandler extends Widget {

	private final CtlPopupMenu popupMenu = new CtlPopupMenu();
	private String text;

	public CtlPopupMenuHandler(String name) {
		super(name);
	}

	public CtlPopupMenu getPopupMenu() {
		return popupMenu;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String describe() {
		return "menu " + getName() + " \"" + text + "\" (" + popupMenu.getItems().size() + " item(s))" + (isHidden() ? " (hidden)" : "");
	}
}
