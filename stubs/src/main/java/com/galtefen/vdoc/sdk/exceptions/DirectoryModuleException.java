/* Stand-in for the host platform, which is not available here: the checked error of the directory module. */
package com.galtefen.vdoc.sdk.exceptions;

public class DirectoryModuleException extends ModuleException {

	private static final long serialVersionUID = 1L;

	public DirectoryModuleException(String message) {
		super(message);
	}
}
