/* Stand-in for Aspose (an office renderer and converter), which is not available here: a picture over a worksheet's cells (the plain form's PICTURE lines). */
package com.aspose.cells;

/** A picture placed at a cell: its column (x) and row (y), and its PNG. */
public class Picture {

	private final int id;
	private final int row;
	private final int column;
	private final byte[] png;
	private final double width;
	private final double height;

	Picture(final int id, final int row, final int column, final byte[] png, final double width, final double height) {
		this.id = id;
		this.row = row;
		this.column = column;
		this.png = png;
		this.width = width;
		this.height = height;
	}

	public int getId() {
		return this.id;
	}

	/** The column of the cell the picture is at. */
	public int getX() {
		return this.column;
	}

	/** The row of the cell the picture is at. */
	public int getY() {
		return this.row;
	}

	byte[] png() {
		return this.png;
	}

	double width() {
		return this.width;
	}

	double height() {
		return this.height;
	}
}
