/* Stand-in for the host platform, which is not available here: an error of the site module's data access. */
package com.galtefen.dao.exceptions;

public class DataAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataAccessException(String message) {
		super(message);
	}
}
