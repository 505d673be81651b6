/* Stand-in for Aspose (an office renderer and converter), which is not available here: a shape of a slide, a box holding text, read from the SLIDES part of the plain form described in com.aspose.standin.PlainForm. */
package com.aspose.slides;

/** A shape: its box in points (from the slide's top-left corner) and its text ("\n" between paragraphs). */
final class AutoShape {

	private final double x;
	private final double y;
	private final double width;
	private final double height;
	private final String text;

	AutoShape(final double x, final double y, final double width, final double height, final String text) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("A shape's size must be positive: " + width + " x " + height);
		}
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.text = text;
	}

	double x() {
		return this.x;
	}

	double y() {
		return this.y;
	}

	double width() {
		return this.width;
	}

	double height() {
		return this.height;
	}

	String text() {
		return this.text;
	}
}
