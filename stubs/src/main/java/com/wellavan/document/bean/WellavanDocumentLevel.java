/* Replacement for the maker's document-management client library, which is not available here: the kinds of level of a library's tree. */
package com.wellavan.document.bean;

public enum WellavanDocumentLevel {

	ARMOIRE(1), RAYON(2), CLASSEUR(3), INTERCALAIRE(4), CHEMISE(5), DOCUMENT(6);

	private final int code;

	WellavanDocumentLevel(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/** The level of that code, or null (the root of a library has none). */
	public static WellavanDocumentLevel fromCode(int code) {
		for (WellavanDocumentLevel level : values()) {
			if (level.code == code) {
				return level;
			}
		}
		return null;
	}
}
