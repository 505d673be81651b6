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
}
