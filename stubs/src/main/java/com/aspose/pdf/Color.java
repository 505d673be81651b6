/* Stand-in for Aspose (an office renderer and converter), which is not available here: a colour of the PDF product. */
package com.aspose.pdf;

/** A colour. */
public final class Color {

	private final java.awt.Color awt;

	private Color(final java.awt.Color awt) {
		this.awt = awt;
	}

	/** The colour of a java.awt colour (its alpha is dropped). */
	public static Color fromRgb(final java.awt.Color color) {
		if (color == null) {
			throw new IllegalArgumentException("No colour given.");
		}
		return new Color(new java.awt.Color(color.getRGB() & 0xFFFFFF));
	}

	java.awt.Color awt() {
		return this.awt;
	}
}
