/* Replacement for the maker's Excel import/export library, which is not available here: the checked error of an export writer. */
package com.jallera.engineering.imports.exports.api.exception;

/**
 * Thrown when a row cannot be placed in the workbook or the workbook cannot be written.
 */
public class ExportWriterException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExportWriterException(String message) {
		super(message);
	}

	public ExportWriterException(String message, Throwable cause) {
		super(message, cause);
	}
}
