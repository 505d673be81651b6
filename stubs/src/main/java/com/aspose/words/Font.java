/* Stand-in for Aspose (an office renderer and converter), which is not available here: the character formatting that a DocumentBuilder gives the text it inserts into a Word document. */
package com.aspose.words;

/** Formatting for the runs a builder inserts: for now, their character style. */
public class Font {

	private int styleIdentifier = StyleIdentifier.DEFAULT_PARAGRAPH_FONT;

	Font() {
	}

	/** The character style, one of StyleIdentifier. */
	public int getStyleIdentifier() {
		return this.styleIdentifier;
	}

	/** Sets the character style of the runs inserted from now on. */
	public void setStyleIdentifier(final int value) {
		StyleIdentifier.nameOf(value);
		this.styleIdentifier = value;
	}

	/** The style name that runs inserted now get (null for the default). */
	String styleName() {
		return StyleIdentifier.nameOf(this.styleIdentifier);
	}
}
