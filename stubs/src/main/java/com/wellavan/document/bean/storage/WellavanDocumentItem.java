/* Replacement for the maker's document-management client library, which is not available here: an item (folder or document) of a library. */
package com.wellavan.document.bean.storage;

import com.wellavan.document.bean.WellavanDocumentLevel;

import java.util.Map;

public class WellavanDocumentItem {

	protected int idi;
	protected String name;
	protected String description;
	protected WellavanDocumentLevel level;
	protected int driveLevel;
	/** Further values of the item, by name. */
	protected Map<String, Object> data;

	public WellavanDocumentItem() {
	}

	public WellavanDocumentItem(int idi) {
		this.idi = idi;
	}

	public int getIdi() {
		return idi;
	}

	public String getId() {
		return String.valueOf(idi);
	}

	public void setId(int idi) {
		this.idi = idi;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public WellavanDocumentLevel getLevel() {
		return level;
	}

	public void setLevel(int code) {
		this.level = WellavanDocumentLevel.fromCode(code);
	}

	public int getDriveLevel() {
		return driveLevel;
	}

	public void setDriveLevel(int driveLevel) {
		this.driveLevel = driveLevel;
	}

	/** A folder can be opened; a document cannot. */
	public boolean isBrowseable() {
		return level != WellavanDocumentLevel.DOCUMENT;
	}

	@Override
	public String toString() {
		return "item " + name + " (" + idi + ")";
	}
}
