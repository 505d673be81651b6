/* Stand-in for Aspose (an office renderer and converter), which is not available here: a text with its colour, font and size, for a facade Stamp. */
package com.aspose.pdf.facades;

import java.awt.Color;

/** A text and how it looks. */
public class FormattedText {

	private final String text;
	private final Color color;
	private final String fontName;
	private final int encoding;
	private final boolean embedded;
	private final float fontSize;

	/**
	 * A text drawn in that colour, font and size (points). The encoding number and the embedding
	 * flag are kept but change nothing here: the plain form is always UTF-8.
	 */
	public FormattedText(final String text, final Color color, final String fontName, final int encoding, final boolean embedded, final float fontSize) {
		if (text == null) {
			throw new IllegalArgumentException("A formatted text needs a text.");
		}
		if (fontSize <= 0) {
			throw new IllegalArgumentException("A font size must be positive: " + fontSize);
		}
		this.text = text;
		this.color = color == null ? Color.BLACK : color;
		this.fontName = fontName;
		this.encoding = encoding;
		this.embedded = embedded;
		this.fontSize = fontSize;
	}

	String text() {
		return this.text;
	}

	Color color() {
		return this.color;
	}

	String fontName() {
		return this.fontName;
	}

	int encoding() {
		return this.encoding;
	}

	boolean embedded() {
		return this.embedded;
	}

	float fontSize() {
		return this.fontSize;
	}
}
