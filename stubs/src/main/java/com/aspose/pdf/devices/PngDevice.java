/* Stand-in for Aspose (an office renderer and converter), which is not available here: renders a PDF page to a PNG image, plainly (see com.aspose.standin.Canvas). */
package com.aspose.pdf.devices;

import com.aspose.pdf.Page;
import com.aspose.pdf.exceptions.PdfException;
import com.aspose.standin.Canvas;
import com.aspose.standin.Models;
import com.aspose.standin.PageModel;

import java.io.OutputStream;
import java.io.UncheckedIOException;

/** Makes PNG images of pages at a resolution. */
public class PngDevice {

	private final Resolution resolution;

	/** A device at that resolution. */
	public PngDevice(final Resolution resolution) {
		if (resolution == null) {
			throw new IllegalArgumentException("No resolution given.");
		}
		this.resolution = resolution;
	}

	/** Writes the image of a page, text lines, pictures and stamps, to a stream, which stays open. */
	public void process(final Page page, final OutputStream output) {
		try {
			Canvas.writePng(Canvas.renderPage(Models.modelOf(page, PageModel.Page.class), this.resolution.dpi(), true), output);
		} catch (final UncheckedIOException e) {
			throw new PdfException("The page image could not be written: " + e.getCause().getMessage(), e);
		}
	}
}
