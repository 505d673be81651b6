/* Stand-in for Aspose (an office renderer and converter), which is not available here: edits PDFs (the plain form described in com.aspose.standin.PlainForm) as wholes: concatenation. */
package com.aspose.pdf.facades;

import com.aspose.standin.PageModel;

import java.io.InputStream;
import java.io.OutputStream;

/** Whole-document edits. */
public class PdfFileEditor {

	/** An editor. */
	public PdfFileEditor() {
	}

	/**
	 * Writes to output the pages of firstInput followed by those of secondInput, with their stamps.
	 * No stream is closed. A content that is not a PDF is a PdfException.
	 */
	public void concatenate(final InputStream firstInput, final InputStream secondInput, final OutputStream output) {
		if (firstInput == null || secondInput == null || output == null) {
			throw new IllegalArgumentException("Two inputs and an output are needed.");
		}
		final PageModel first = PdfFileStamp.read(firstInput);
		final PageModel second = PdfFileStamp.read(secondInput);
		final PageModel result = new PageModel();
		result.notes().add("concatenated by the Aspose stand-in: " + first.pages().size() + " page(s) then " + second.pages().size() + " page(s)");
		result.pages().addAll(first.pages());
		result.pages().addAll(second.pages());
		PdfFileStamp.write(result, output);
	}
}
