/* Stand-in for Aspose (an office renderer and converter), which is not available here: the numbers of the character styles that a Word document's runs can be in. */
package com.aspose.words;

/**
 * Style numbers. HYPERLINK is 85, the number the kit's other callers pass as is; the stand-in
 * knows that style and the default character style, which runs have when no style is set.
 */
public final class StyleIdentifier {

	/** The style of a hyperlink's text, written {style Hyperlink} in the plain form. */
	public static final int HYPERLINK = 85;

	/** No character style: the paragraph's own font. */
	static final int DEFAULT_PARAGRAPH_FONT = 0;

	private StyleIdentifier() {
	}

	/** The name of a style number (null for the default style). */
	static String nameOf(final int styleIdentifier) {
		switch (styleIdentifier) {
		case DEFAULT_PARAGRAPH_FONT:
			return null;
		case HYPERLINK:
			return "Hyperlink";
		default:
			throw new IllegalArgumentException("Style identifier " + styleIdentifier + " is not known to this stand-in.");
		}
	}
}
