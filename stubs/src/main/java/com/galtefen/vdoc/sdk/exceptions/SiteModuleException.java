/* Stand-in for the host platform, which is not available here: an error of the site module. */
package com.galtefen.vdoc.sdk.exceptions;

public class SiteModuleException extends ModuleException {

	private static final long serialVersionUID = 1L;

	public SiteModuleException(String message) {
		super(message);
	}
}
