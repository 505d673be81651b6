/* Stand-in for the host platform, which is not available here: the error raised when an object the host needs is missing. */
package com.galtefen.vdoc.core.exceptions;

public class MissingObjectException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MissingObjectException(String message) {
		super(message);
	}

	/** The message, with its arguments for the log. */
	public MissingObjectException(String message, String[] arguments) {
		super(message);
	}
}
