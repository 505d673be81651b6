/* Stand-in for Aspose (an office renderer and converter), which is not available here: the hyperlinks of a worksheet's cells (the plain form's LINK lines). */
package com.aspose.cells;

import java.util.ArrayList;
import java.util.List;

/** The links of a sheet: a cell, an address and the text shown (which the cell then holds). */
public class Hyperlinks {

	/** A link of a cell. */
	static final class Link {
		private final int row;
		private final int column;
		private final String address;
		private final String text;

		Link(final int row, final int column, final String address, final String text) {
			this.row = row;
			this.column = column;
			this.address = address;
			this.text = text;
		}

		int row() {
			return this.row;
		}

		int column() {
			return this.column;
		}

		String address() {
			return this.address;
		}

		String text() {
			return this.text;
		}
	}

	private final List<Link> links = new ArrayList<>();

	Hyperlinks() {
	}

	/** Adds a link on the cell named first (a reference such as B2, or a range name of the sheet); its index. */
	public int add(final String startCellName, final String endCellName, final String address, final String textToDisplay, final String screenTip) {
		this.links.add(new Link(-1, -1, address, textToDisplay));
		return this.links.size() - 1;
	}

	void add(final int row, final int column, final String address, final String text) {
		this.links.add(new Link(row, column, address, text));
	}

	List<Link> links() {
		return this.links;
	}
}
