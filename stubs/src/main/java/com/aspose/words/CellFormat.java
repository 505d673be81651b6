/* Stand-in for Aspose (an office renderer and converter), which is not available here: the formatting of a cell of a Word table (its width). */
package com.aspose.words;

/** A cell's formatting: its width in points (0 when automatic). */
public class CellFormat {

	private double width;

	CellFormat() {
	}

	public double getWidth() {
		return this.width;
	}

	public void setWidth(final double value) {
		this.width = value;
	}
}
