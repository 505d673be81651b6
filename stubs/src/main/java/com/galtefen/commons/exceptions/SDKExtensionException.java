/* Stand-in for the host platform, which is not available here: the error of an SDK extension. */
package com.galtefen.commons.exceptions;

public class SDKExtensionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SDKExtensionException(String message) {
		super(message);
	}
}
