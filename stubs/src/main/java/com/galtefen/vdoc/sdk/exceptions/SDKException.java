/* Stand-in for the host platform, which is not available here: the unchecked error of the host SDK. */
package com.galtefen.vdoc.sdk.exceptions;

import java.text.MessageFormat;

public class SDKException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SDKException(String message) {
		super(message);
	}

	public SDKException(Throwable cause) {
		super(cause);
	}

	public SDKException(String message, Throwable cause) {
		super(message, cause);
	}

	/** The message is a pattern whose {0}, {1}, ... take the arguments. */
	public SDKException(String message, String[] arguments) {
		super(arguments.length == 0 ? message : MessageFormat.format(message, (Object[]) arguments));
	}
}
