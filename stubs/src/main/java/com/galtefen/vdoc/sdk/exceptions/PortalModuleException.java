/* Stand-in for the host platform, which is not available here: the error of the portal module. */
package com.galtefen.vdoc.sdk.exceptions;

public class PortalModuleException extends ModuleException {

	private static final long serialVersionUID = 1L;

	public PortalModuleException(String message) {
		super(message);
	}
}
