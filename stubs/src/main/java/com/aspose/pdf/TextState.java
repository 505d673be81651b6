/* Stand-in for Aspose (an office renderer and converter), which is not available here: the font, size and colour of a PDF text stamp. */
package com.aspose.pdf;

/** How a stamp's text looks: Helvetica, 12 points, black, unless set. */
public class TextState {

	static final String DEFAULT_FONT = "Helvetica";
	static final float DEFAULT_SIZE = 12;

	private Font font;
	private float fontSize = DEFAULT_SIZE;
	private Color foregroundColor = Color.fromRgb(java.awt.Color.BLACK);

	TextState() {
	}

	/** The font. */
	public void setFont(final Font value) {
		this.font = value;
	}

	/** The size, in points; it must be positive. */
	public void setFontSize(final float value) {
		if (value <= 0) {
			throw new IllegalArgumentException("A font size must be positive: " + value);
		}
		this.fontSize = value;
	}

	/** The colour of the text. */
	public void setForegroundColor(final Color value) {
		if (value == null) {
			throw new IllegalArgumentException("No colour given.");
		}
		this.foregroundColor = value;
	}

	String fontName() {
		return this.font == null ? DEFAULT_FONT : this.font.name();
	}

	float fontSize() {
		return this.fontSize;
	}

	java.awt.Color color() {
		return this.foregroundColor.awt();
	}
}
