/* Stand-in for Aspose (an office renderer and converter), which is not available here: the worksheets of a workbook, in order. */
package com.aspose.cells;

import java.util.ArrayList;
import java.util.List;

/** The worksheets of a workbook. */
public class WorksheetCollection {

	private final List<Worksheet> sheets = new ArrayList<>();

	WorksheetCollection() {
	}

	/** The worksheet at that index, 0 for the first. */
	public Worksheet get(final int index) {
		if (index < 0 || index >= this.sheets.size()) {
			throw new IndexOutOfBoundsException("Worksheet index " + index + " is out of the workbook's " + this.sheets.size() + " sheet(s).");
		}
		return this.sheets.get(index);
	}

	/** The named ranges of every sheet. */
	public Range[] getNamedRanges() {
		final List<Range> ranges = new ArrayList<>();
		for (final Worksheet sheet : this.sheets) {
			ranges.addAll(sheet.ranges());
		}
		return ranges.toArray(new Range[0]);
	}

	/** The number of sheets. */
	public int getCount() {
		return this.sheets.size();
	}

	void add(final Worksheet sheet) {
		this.sheets.add(sheet);
	}

	boolean isEmpty() {
		return this.sheets.isEmpty();
	}
}
