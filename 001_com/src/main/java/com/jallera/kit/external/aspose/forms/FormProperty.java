/*
 * Wraps one structured document tag. Its name is the tag's tag name, used as the key in
 * FormDefinition. Its type is the tag's raw SDT type code, which Form.setValue switches on. Only
 * 6, 11, 12 and 13 are handled there; every other code is ignored.
 */
package com.jallera.kit.external.aspose.forms;

import com.aspose.words.StructuredDocumentTag;

public class FormProperty {

	private StructuredDocumentTag tag;

	public FormProperty(StructuredDocumentTag tag) {

		super();
		this.tag = tag;
	}

	public int getType() {
		return this.tag.getSdtType();
	}

	public String getName() {
		return this.tag.getTag();
	}

	/**
	 * The returned tag is the live node in the document, so any change through it edits the
	 * document.
	 */
	public StructuredDocumentTag getTag() {
		return this.tag;
	}

	private static String typeToString(int n) {

		switch (n) {
		case 0:
			return "NONE";
		case 1:
			return "BIBLIOGRAPHY";
		case 2:
			return "CITATION";
		case 3:
			return "EQUATION";
		case 4:
			return "DROP_DOWN_LIST";
		case 5:
			return "COMBO_BOX";
		case 6:
			return "DATE";
		case 7:
			return "BUILDING_BLOCK_GALLERY";
		case 8:
			return "DOC_PART_OBJ";
		case 9:
			return "GROUP";
		case 10:
			return "PICTURE";
		case 11:
			return "RICH_TEXT";
		case 12:
			return "PLAIN_TEXT";
		case 13:
			return "CHECKBOX";
			default:
				return "UNKNOWN";
		}
	}
}
