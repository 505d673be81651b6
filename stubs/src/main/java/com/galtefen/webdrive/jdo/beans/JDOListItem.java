/* Stand-in for the host platform, which is not available here: an item of a stored option list: its name (the value) and display name. */
package com.galtefen.webdrive.jdo.beans;

public class JDOListItem {

	private final String name;
	private final String displayName;

	public JDOListItem(String name, String displayName) {
		this.name = name;
		this.displayName = displayName;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}
}
