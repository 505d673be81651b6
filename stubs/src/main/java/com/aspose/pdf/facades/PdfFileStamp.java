/* Stand-in for Aspose (an office renderer and converter), which is not available here: puts facade stamps on the pages of a PDF (the plain form described in com.aspose.standin.PlainForm) and writes the result on close. */
package com.aspose.pdf.facades;

import com.aspose.pdf.exceptions.PdfException;
import com.aspose.standin.PageModel;
import com.aspose.standin.PlainForm;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/** Stamps a PDF: the input is read at once, the stamped PDF is written by close(). */
public class PdfFileStamp {

	private final PageModel model;
	private final String outputFile;
	private final OutputStream output;
	private final List<Stamp> stamps = new ArrayList<>();
	private boolean closed;

	/** Stamps the PDF file inputFile into the file outputFile (which may be the same). */
	public PdfFileStamp(final String inputFile, final String outputFile) {
		try (InputStream in = new FileInputStream(inputFile)) {
			this.model = read(in);
		} catch (final IOException e) {
			throw new PdfException("The PDF " + inputFile + " could not be read: " + e.getMessage(), e);
		}
		this.outputFile = outputFile;
		this.output = null;
	}

	/** Stamps the PDF read from input into output; neither stream is closed. */
	public PdfFileStamp(final InputStream input, final OutputStream output) {
		if (input == null || output == null) {
			throw new IllegalArgumentException("An input and an output are needed.");
		}
		this.model = read(input);
		this.outputFile = null;
		this.output = output;
	}

	/** Reads the plain PDF form, or throws a PdfException. */
	static PageModel read(final InputStream in) {
		final PlainForm.Source source;
		try {
			source = PlainForm.read(in);
		} catch (final UncheckedIOException e) {
			throw new PdfException("The PDF could not be read: " + e.getCause().getMessage(), e);
		}
		if (source.kind() != PlainForm.Kind.PDF) {
			source.giveBack();
			throw new PdfException("The PDF facades of this stand-in read the plain PDF form; this is " + source.describe() + ".");
		}
		try {
			return PageModel.read(source.body());
		} catch (final IllegalArgumentException e) {
			throw new PdfException(e.getMessage(), e);
		}
	}

	/** Adds a stamp, put on its pages when the PDF is written. */
	public void addStamp(final Stamp stamp) {
		if (this.closed) {
			throw new IllegalStateException("The PdfFileStamp is closed.");
		}
		if (stamp == null) {
			throw new IllegalArgumentException("No stamp given.");
		}
		this.stamps.add(stamp);
	}

	/**
	 * Puts the stamps on their pages (a stamp with no page number on every page; one with nothing bound
	 * on none) and writes the PDF. A page number that is not a page of the PDF is a PdfException, and
	 * then nothing is written. A second close does nothing.
	 */
	public void close() {
		if (this.closed) {
			return;
		}
		this.closed = true;
		final List<PageModel.Page> pages = this.model.pages();
		for (final Stamp stamp : this.stamps) {
			final Integer number = stamp.pageNumber();
			if (number != null && (number < 1 || number > pages.size())) {
				throw new PdfException("A stamp is set on page " + number + ", but the PDF has pages 1 to " + pages.size() + ".");
			}
		}
		for (final Stamp stamp : this.stamps) {
			if (!stamp.isBound()) {
				continue;
			}
			final Integer number = stamp.pageNumber();
			for (int i = 0; i < pages.size(); i++) {
				if (number == null || number == i + 1) {
					pages.get(i).stamps().add(stamp.toModel());
				}
			}
		}
		if (this.output != null) {
			write(this.model, this.output);
			return;
		}
		try (OutputStream out = new FileOutputStream(this.outputFile)) {
			write(this.model, out);
		} catch (final IOException e) {
			throw new PdfException("The PDF " + this.outputFile + " could not be written: " + e.getMessage(), e);
		}
	}

	static void write(final PageModel model, final OutputStream out) {
		try {
			model.write(out);
		} catch (final UncheckedIOException e) {
			throw new PdfException("The PDF could not be written: " + e.getCause().getMessage(), e);
		}
	}
}
