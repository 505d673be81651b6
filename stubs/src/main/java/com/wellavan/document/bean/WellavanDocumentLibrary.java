/* Replacement for the maker's document-management client library, which is not available here: a library of the document server. */
package com.wellavan.document.bean;

public class WellavanDocumentLibrary {

	protected int idi;
	protected String name;
	protected String comment;

	public WellavanDocumentLibrary(int idi, String name, String comment) {
		this.idi = idi;
		this.name = name;
		this.comment = comment;
	}

	public int getId() {
		return idi;
	}

	public String getIdAsString() {
		return String.valueOf(idi);
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	@Override
	public String toString() {
		return "library " + name + " (" + idi + ")";
	}
}
