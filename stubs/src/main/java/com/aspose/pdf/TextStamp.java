/* Stand-in for Aspose (an office renderer and converter), which is not available here: a text stamp of the PDF product, placed on a page with Page.addStamp (a STAMP line of the plain form described in com.aspose.standin.PlainForm). */
package com.aspose.pdf;

import com.aspose.standin.PageModel;

/**
 * A text to stamp: its lower-left corner at XIndent, YIndent points from the page's lower-left
 * corner, turned by RotateAngle degrees counterclockwise, with an opacity from 0 to 1.
 */
public class TextStamp {

	private final String value;
	private final TextState textState = new TextState();
	private boolean background;
	private double xIndent;
	private double yIndent;
	private double opacity = 1;
	private double rotateAngle;

	/** A stamp of that text. */
	public TextStamp(final String value) {
		if (value == null) {
			throw new IllegalArgumentException("A text stamp needs a text.");
		}
		this.value = value;
	}

	/** True draws the stamp under the page's content, false over it. */
	public void setBackground(final boolean value) {
		this.background = value;
	}

	/** The distance of the text's left side from the page's left side, in points. */
	public void setXIndent(final double value) {
		this.xIndent = value;
	}

	/** The distance of the text's bottom from the page's bottom, in points. */
	public void setYIndent(final double value) {
		this.yIndent = value;
	}

	/** The font, size and colour of the text. */
	public TextState getTextState() {
		return this.textState;
	}

	/** From 0 (invisible) to 1 (opaque). */
	public void setOpacity(final double value) {
		if (value < 0 || value > 1) {
			throw new IllegalArgumentException("An opacity is 0 to 1: " + value);
		}
		this.opacity = value;
	}

	/** Degrees, counterclockwise. */
	public void setRotateAngle(final double value) {
		this.rotateAngle = value;
	}

	PageModel.Stamp toModel() {
		return PageModel.Stamp.text(this.value, this.textState.fontName(), this.textState.fontSize(), this.textState.color(), this.xIndent, this.yIndent,
			this.rotateAngle, this.opacity, this.background);
	}
}
