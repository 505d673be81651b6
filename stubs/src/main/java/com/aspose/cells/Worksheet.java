/* Stand-in for Aspose (an office renderer and converter), which is not available here: a worksheet of a workbook, its cells by row and column, read from the CELLS part of the plain form described in com.aspose.standin.PlainForm. */
package com.aspose.cells;

import java.util.Map;
import java.util.TreeMap;

/** A worksheet: a name and cells holding a text (String), a number (Double) or a boolean. */
public class Worksheet {

	private final String name;
	private final TreeMap<Integer, TreeMap<Integer, Object>> rows = new TreeMap<>();

	Worksheet(final String name) {
		this.name = name;
	}

	private final java.util.List<Range> ranges = new java.util.ArrayList<>();
	private final PictureCollection pictures = new PictureCollection();
	private final Hyperlinks hyperlinks = new Hyperlinks();

	/** The named ranges of the sheet. */
	java.util.List<Range> ranges() {
		return this.ranges;
	}

	/** The pictures over the sheet's cells. */
	public PictureCollection getPictures() {
		return this.pictures;
	}

	/** The hyperlinks of the sheet's cells. */
	public Hyperlinks getHyperlinks() {
		return this.hyperlinks;
	}

	/** The sheet's name. */
	public String getName() {
		return this.name;
	}

	String name() {
		return this.name;
	}

	/** Sets a cell (row and column from 0); a null value empties it. */
	void put(final int row, final int column, final Object value) {
		if (value == null) {
			final TreeMap<Integer, Object> cells = this.rows.get(row);
			if (cells != null) {
				cells.remove(column);
				if (cells.isEmpty()) {
					this.rows.remove(row);
				}
			}
			return;
		}
		this.rows.computeIfAbsent(row, r -> new TreeMap<>()).put(column, value);
	}

	/** The value of a cell, or null when it is empty. */
	Object value(final int row, final int column) {
		final TreeMap<Integer, Object> cells = this.rows.get(row);
		return cells == null ? null : cells.get(column);
	}

	/** The last row holding a cell, or -1 for an empty sheet. */
	int maxRow() {
		return this.rows.isEmpty() ? -1 : this.rows.lastKey();
	}

	/** The last column holding a cell, or -1 for an empty sheet. */
	int maxColumn() {
		int max = -1;
		for (final Map.Entry<Integer, TreeMap<Integer, Object>> row : this.rows.entrySet()) {
			max = Math.max(max, row.getValue().lastKey());
		}
		return max;
	}

	/** A cell's value as shown: numbers without needless decimals, booleans as TRUE or FALSE. */
	static String shown(final Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Double) {
			final double number = (Double) value;
			if (number == Math.rint(number) && Math.abs(number) < 1e15) {
				return Long.toString((long) number);
			}
			return java.math.BigDecimal.valueOf(number).stripTrailingZeros().toPlainString();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "TRUE" : "FALSE";
		}
		return value.toString();
	}
}
