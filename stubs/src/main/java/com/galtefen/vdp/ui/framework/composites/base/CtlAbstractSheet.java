/* Stand-in for the host platform, which is not available here: a sheet screen of the studio or the administration: its pages (tabs) in order, and the listener its navigation buttons use. */
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlNavigationButton;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CtlAbstractSheet extends CtlAbstractNavigation {

	private final String name;
	private final Map<String, CtlSection> pages = new LinkedHashMap<>();

	public CtlAbstractSheet(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The page of that name, or null. */
	public CtlSection getPage(String pageName) {
		return pages.get(pageName);
	}

	/** The page of that name under that tab, made when the sheet lacks it. */
	public CtlSection getPage(String tabName, String pageName) {
		return pages.computeIfAbsent(pageName, CtlSection::new);
	}

	/** Adds a page at the end. */
	public CtlSection addPage(String pageName) {
		return getPage(null, pageName);
	}

	public List<CtlSection> getPages() {
		return new ArrayList<>(pages.values());
	}

	/** Opens the screen of a navigation button that was clicked. */
	public ActionListener getNavigationActionListener() {
		return event -> Navigator.getNavigator().navigate(((CtlNavigationButton) event.getSource()).getContext());
	}

	/** The sheet as the launcher prints it: each page. */
	public void list(List<String> lines, String indent) {
		lines.add(indent + "sheet " + name);
		for (CtlSection page : pages.values()) {
			page.list(lines, indent + "  ");
		}
	}
}
