/* Stand-in for the host platform, which is not available here: the checked error of the library module. */
package com.galtefen.vdoc.sdk.exceptions;

public class LibraryModuleException extends ModuleException {

	private static final long serialVersionUID = 1L;

	public LibraryModuleException(String message) {
		super(message);
	}
}
