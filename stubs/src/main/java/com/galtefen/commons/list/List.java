/* Stand-in for the host platform, which is not available here: a list of the portal (titles, sexes, functions, ...): its options and the bundle of their labels. */
package com.galtefen.commons.list;

import java.util.ArrayList;

public class List {

	private final String name;
	private final String bundle;
	private final ArrayList<Option> values = new ArrayList<>();

	public List(String name, String bundle) {
		this.name = name;
		this.bundle = bundle;
	}

	public String getName() {
		return name;
	}

	public String getBundle() {
		return bundle;
	}

	public ArrayList<Option> getValues() {
		return values;
	}
}
