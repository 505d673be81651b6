/* Stand-in for Aspose (an office renderer and converter), which is not available here: a shape of a slide, a box holding text, read from the SLIDES part of the plain form described in com.aspose.standin.PlainForm. */
package com.aspose.slides;

/** A shape: its box in points (from the slide's top-left corner) and its text ("\n" between paragraphs). */
final class AutoShape implements IAutoShape {

	private final double x;
	private final double y;
	private final double width;
	private final double height;
	private String text;
	private String alternativeText;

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

	@Override
	public void setAlternativeText(final String alternativeText) {
		this.alternativeText = alternativeText;
	}

	@Override
	public String getAlternativeText() {
		return this.alternativeText == null ? "" : this.alternativeText;
	}

	/** The shape's text frame: its text, read and replaced. */
	@Override
	public ITextFrame getTextFrame() {
		return new ITextFrame() {

			@Override
			public String getText() {
				return AutoShape.this.text == null ? "" : AutoShape.this.text;
			}

			@Override
			public void setText(final String value) {
				AutoShape.this.text = value;
			}
		};
	}
}
