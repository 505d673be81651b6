/* Stand-in for Aspose (an office renderer and converter), which is not available here: the error of the PDF product, for a content that is not a PDF it reads or a stamp, page or file it cannot handle. */
package com.aspose.pdf.exceptions;

/** An error of the PDF product. */
public class PdfException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** An error with its message. */
	public PdfException(final String message) {
		super(message);
	}

	/** An error with its message and cause. */
	public PdfException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
