/* Stand-in for Aspose (an office renderer and converter), which is not available here: the kinds of content control (structured document tag); the plain form names them in an sdt's type attribute. */
package com.aspose.words;

import java.util.Locale;

public final class SdtType {

	public static final int DATE = 6;
	public static final int RICH_TEXT = 11;
	public static final int PLAIN_TEXT = 12;
	public static final int CHECKBOX = 13;

	private SdtType() {
	}

	/** The kind a type attribute names (date, richText, plainText, checkbox; rich text when absent). */
	static int of(final String name) {
		if (name == null) {
			return RICH_TEXT;
		}
		switch (name.toLowerCase(Locale.ROOT)) {
		case "date":
			return DATE;
		case "plaintext":
			return PLAIN_TEXT;
		case "checkbox":
			return CHECKBOX;
		case "richtext":
			return RICH_TEXT;
		default:
			throw new IllegalArgumentException("Unknown content control type " + name + " (date, richText, plainText or checkbox).");
		}
	}

	/** The type attribute of a kind. */
	static String nameOf(final int type) {
		switch (type) {
		case DATE:
			return "date";
		case PLAIN_TEXT:
			return "plainText";
		case CHECKBOX:
			return "checkbox";
		default:
			return "richText";
		}
	}
}
