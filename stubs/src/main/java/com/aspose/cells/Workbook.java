/* Stand-in for Aspose (an office renderer and converter), which is not available here: an Excel workbook, worksheets of cells loaded from the CELLS part of the plain form described in com.aspose.standin.PlainForm (or from a CSV text). */
package com.aspose.cells;

import com.aspose.standin.PlainForm;

import java.io.InputStream;

/** A workbook: its worksheets. */
public class Workbook {

	private final WorksheetCollection worksheets = new WorksheetCollection();

	/**
	 * Loads a workbook from a stream, which stays open: the plain CELLS form, or a UTF-8 text without
	 * the header, read as CSV. Anything else is refused with a CellsException, and the stream is given
	 * back where it was (when it allows it) for the next loader the caller tries.
	 */
	public Workbook(final InputStream stream) {
		final PlainForm.Source source = PlainForm.read(stream);
		try {
			if (source.kind() == PlainForm.Kind.CELLS) {
				CellsForm.read(source.body(), this.worksheets);
				return;
			}
			if (source.isHeaderlessText()) {
				CellsForm.readCsv(source.lines(), this.worksheets);
				return;
			}
		} catch (final IllegalArgumentException e) {
			source.giveBack();
			throw new CellsException(e.getMessage(), e);
		}
		source.giveBack();
		throw new CellsException("The Cells loader of this stand-in reads the plain CELLS form or a CSV text; this is " + source.describe() + ".");
	}

	/** The worksheets. */
	public WorksheetCollection getWorksheets() {
		return this.worksheets;
	}
}
