/* Stand-in for the host platform, which is not available here: the error of a control that cannot write itself. */
package com.galtefen.vdoc.sdk.exceptions;

public class RenderException extends Exception {

	private static final long serialVersionUID = 1L;

	public RenderException(String message) {
		super(message);
	}

	public RenderException(Throwable cause) {
		super(cause);
	}
}
