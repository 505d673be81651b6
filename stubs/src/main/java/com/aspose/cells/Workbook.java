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

	/** Saves the workbook: XLSX (and the other Excel formats) in the plain CELLS form, PDF as pages of its sheets' rows. */
	public void save(final java.io.OutputStream stream, final int saveFormat) {
		if (saveFormat == FileFormatType.PDF) {
			toPdf().write(stream);
		} else if (saveFormat == FileFormatType.XLSX || saveFormat == FileFormatType.XLSX97_2003 || saveFormat == FileFormatType.ODS) {
			CellsForm.write(this.worksheets, stream);
		} else {
			throw new IllegalArgumentException("Save format " + saveFormat + " is not served by this stand-in's workbooks.");
		}
	}

	/** Saves as PDF. */
	public void save(final java.io.OutputStream stream, final PdfSaveOptions options) {
		save(stream, FileFormatType.PDF);
	}

	/** The sheets as PDF pages: a page a sheet at least, a line a row (its cells joined by " | "), then the sheet's pictures. */
	private com.aspose.standin.PageModel toPdf() {
		final com.aspose.standin.PageModel model = new com.aspose.standin.PageModel();
		model.notes().add("converted from a workbook by the Aspose stand-in");
		com.aspose.standin.PageModel.Flow flow = null;
		for (int s = 0; s < this.worksheets.getCount(); s++) {
			final Worksheet sheet = this.worksheets.get(s);
			if (flow == null) {
				flow = new com.aspose.standin.PageModel.Flow(model, com.aspose.standin.PageModel.DEFAULT_WIDTH, com.aspose.standin.PageModel.DEFAULT_HEIGHT);
			} else {
				flow.newPage();
			}
			for (int row = 0; row <= sheet.maxRow(); row++) {
				final java.util.List<String> cells = new java.util.ArrayList<>();
				for (int column = 0; column <= sheet.maxColumn(); column++) {
					cells.add(Worksheet.shown(sheet.value(row, column)));
				}
				flow.line(String.join(" | ", cells));
			}
			for (final Picture picture : sheet.getPictures()) {
				flow.picture(picture.png(), picture.width(), picture.height());
			}
		}
		return model;
	}

	/** The worksheets. */
	public WorksheetCollection getWorksheets() {
		return this.worksheets;
	}
}
