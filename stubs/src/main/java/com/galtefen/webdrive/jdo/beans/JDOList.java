/* Stand-in for the host platform, which is not available here: the library module's stored object of an option list: its items. */
package com.galtefen.webdrive.jdo.beans;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class JDOList {

	private final List<JDOListItem> items;

	public JDOList(Collection<JDOListItem> items) {
		this.items = new ArrayList<>(items);
	}

	/** The items of the list, in order. */
	public Iterator<JDOListItem> getItems() {
		return items.iterator();
	}
}
