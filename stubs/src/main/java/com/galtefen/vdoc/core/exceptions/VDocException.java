/* Stand-in for the host platform, which is not available here: the unchecked error of the host core. */
package com.galtefen.vdoc.core.exceptions;

public class VDocException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public VDocException(Throwable cause) {
		super(cause);
	}

	/** An error with its message, its cause and the message's arguments. */
	public VDocException(String message, Throwable cause, String[] arguments) {
		super(message, cause);
	}

	/** An error with its message and the message's arguments. */
	public VDocException(String message, String[] arguments) {
		super(message);
	}
}
