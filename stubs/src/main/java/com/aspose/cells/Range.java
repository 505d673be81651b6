/* Stand-in for Aspose (an office renderer and converter), which is not available here: a named range of cells of a worksheet (the plain form's RANGE lines). */
package com.aspose.cells;

/** A named block of cells: its first cell and its size. */
public class Range {

	private final String name;
	private final Worksheet worksheet;
	private final int firstRow;
	private final int firstColumn;
	private final int rowCount;
	private final int columnCount;

	Range(final String name, final Worksheet worksheet, final int firstRow, final int firstColumn, final int rowCount, final int columnCount) {
		this.name = name;
		this.worksheet = worksheet;
		this.firstRow = firstRow;
		this.firstColumn = firstColumn;
		this.rowCount = rowCount;
		this.columnCount = columnCount;
	}

	public String getName() {
		return this.name;
	}

	public Worksheet getWorksheet() {
		return this.worksheet;
	}

	public int getFirstRow() {
		return this.firstRow;
	}

	public int getFirstColumn() {
		return this.firstColumn;
	}

	public int getRowCount() {
		return this.rowCount;
	}

	public int getColumnCount() {
		return this.columnCount;
	}

	/** Puts the value in every cell of the range: a number as a number, a boolean as a boolean, anything else as its text. */
	public void setValue(final Object value) {
		final Object content = value instanceof Number ? (Object) ((Number) value).doubleValue() : value instanceof Boolean || value == null ? value : value.toString();
		for (int row = 0; row < this.rowCount; row++) {
			for (int column = 0; column < this.columnCount; column++) {
				this.worksheet.put(this.firstRow + row, this.firstColumn + column, content);
			}
		}
	}
}
