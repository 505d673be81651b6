/* Stand-in for Aspose (an office renderer and converter), which is not available here: the cells of a row of a Word table. */
package com.aspose.words;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The cells of a row, in order (live). */
public class CellCollection implements Iterable<Cell> {

	private final Row row;

	CellCollection(final Row row) {
		this.row = row;
	}

	private List<Cell> cells() {
		final List<Cell> cells = new ArrayList<>();
		for (final Node child : this.row.children()) {
			if (child instanceof Cell) {
				cells.add((Cell) child);
			}
		}
		return cells;
	}

	/** The cell at that index, or null. */
	public Cell get(final int index) {
		final List<Cell> cells = cells();
		return index >= 0 && index < cells.size() ? cells.get(index) : null;
	}

	public int getCount() {
		return cells().size();
	}

	@Override
	public Iterator<Cell> iterator() {
		return cells().iterator();
	}
}
