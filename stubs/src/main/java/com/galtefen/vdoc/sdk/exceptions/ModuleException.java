/* Stand-in for the host platform, which is not available here: the checked error of the host modules. */
package com.galtefen.vdoc.sdk.exceptions;

public class ModuleException extends Exception {

	private static final long serialVersionUID = 1L;

	public ModuleException(String message) {
		super(message);
	}

	public ModuleException(Throwable cause) {
		super(cause);
	}
}
