/* Stand-in for the host platform, which is not available here: the error of the host modules (unchecked: a caller catches it where it handles it). */
package com.galtefen.vdoc.sdk.exceptions;

public class ModuleException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ModuleException(String message) {
		super(message);
	}

	public ModuleException(Throwable cause) {
		super(cause);
	}
}
