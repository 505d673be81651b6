/* Stand-in for the workplace SDK, which is not available here: a behaviour that cannot be built. */
package com.wellavan.workplace.sdk.team.exception;

public class InvalidBehaviorException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidBehaviorException(String message) {
		super(message);
	}
}
