/* Stand-in for the workplace SDK, which is not available here: the team module cannot reach its connection. */
package com.wellavan.workplace.sdk.team.exception;

public class TeamConnexionRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TeamConnexionRuntimeException(String message) {
		super(message);
	}
}
