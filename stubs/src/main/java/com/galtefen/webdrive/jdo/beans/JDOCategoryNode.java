/* Stand-in for the host platform, which is not available here: the library module's own object of a category: the data store (library) it belongs to. */
package com.galtefen.webdrive.jdo.beans;

public class JDOCategoryNode {

	private final JDODataStore dataStore;

	public JDOCategoryNode(JDODataStore dataStore) {
		this.dataStore = dataStore;
	}

	public JDODataStore getDataStore() {
		return dataStore;
	}

	private String id;

	/** A category of the data store, of that id. */
	public JDOCategoryNode(JDODataStore dataStore, String id) {
		this(dataStore);
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
