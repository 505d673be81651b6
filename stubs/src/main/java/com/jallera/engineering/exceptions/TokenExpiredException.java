/* Replacement for the maker's office viewer library, which is not available here: the error of a viewing token that is unknown or expired. */
package com.jallera.engineering.exceptions;

public class TokenExpiredException extends Exception {

	private static final long serialVersionUID = 1L;

	public TokenExpiredException(String message) {
		super(message);
	}
}
