/* Stand-in for Aspose (an office renderer and converter), which is not available here: a PDF document, pages of text lines, pictures and stamps (com.aspose.standin.PageModel) loaded from and saved to the PDF part of the plain form described in com.aspose.standin.PlainForm. */
package com.aspose.pdf;

import com.aspose.pdf.exceptions.PdfException;
import com.aspose.standin.PageModel;
import com.aspose.standin.PlainForm;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/** A PDF document: its pages. */
public class Document {

	private final PageModel model;
	private final PageCollection pages;
	private boolean closed;

	/**
	 * Loads a document from a stream, which stays open: the plain PDF form. Anything else is refused
	 * with a PdfException, and the stream is given back where it was when it allows it.
	 */
	public Document(final InputStream input) {
		this.model = load(input);
		this.pages = new PageCollection(this, this.model);
	}

	/** Reads the plain PDF form from a stream, or throws a PdfException. */
	static PageModel load(final InputStream input) {
		final PlainForm.Source source;
		try {
			source = PlainForm.read(input);
		} catch (final UncheckedIOException e) {
			throw new PdfException("The PDF could not be read: " + e.getCause().getMessage(), e);
		}
		if (source.kind() != PlainForm.Kind.PDF) {
			source.giveBack();
			throw new PdfException("The PDF loader of this stand-in reads the plain PDF form; this is " + source.describe() + ".");
		}
		try {
			return PageModel.read(source.body());
		} catch (final IllegalArgumentException e) {
			source.giveBack();
			throw new PdfException(e.getMessage(), e);
		}
	}

	/** The pages, numbered from 1. */
	public PageCollection getPages() {
		checkOpen();
		return this.pages;
	}

	/** Saves the document in the plain PDF form to a stream, which stays open. */
	public void save(final OutputStream output) {
		checkOpen();
		try {
			this.model.write(output);
		} catch (final UncheckedIOException e) {
			throw new PdfException("The PDF could not be written: " + e.getCause().getMessage(), e);
		}
	}

	/** Releases the document; it cannot be used afterwards. */
	public void close() {
		this.closed = true;
	}

	void checkOpen() {
		if (this.closed) {
			throw new IllegalStateException("The PDF document is closed.");
		}
	}
}
