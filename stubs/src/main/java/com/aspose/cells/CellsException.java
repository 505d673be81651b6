/* Stand-in for Aspose (an office renderer and converter), which is not available here: the error of the Cells product, thrown when a content is not a workbook it reads or a sheet cannot be rendered. */
package com.aspose.cells;

/** An error of the Cells product. */
public class CellsException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	CellsException(final String message) {
		super(message);
	}

	CellsException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
