/* Stand-in for Aspose (an office renderer and converter), which is not available here: the error of the Slides product for a content that is not a presentation it reads. */
package com.aspose.slides;

/** A content that is not a presentation the stand-in reads. */
public class PptUnsupportedFormatException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	PptUnsupportedFormatException(final String message) {
		super(message);
	}

	PptUnsupportedFormatException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
