/* Replacement for the maker's document-management client library, which is not available here: a metadata of an item, named by its section and name. */
package com.wellavan.document.bean.metadata;

public class Metadata {

	private String section;
	private String name;

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
