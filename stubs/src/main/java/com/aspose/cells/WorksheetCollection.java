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

	void add(final Worksheet sheet) {
		this.sheets.add(sheet);
	}

	boolean isEmpty() {
		return this.sheets.isEmpty();
	}
}
