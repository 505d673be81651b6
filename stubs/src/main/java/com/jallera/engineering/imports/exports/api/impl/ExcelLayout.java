/* Replacement for the maker's Excel import/export library, which is not available here: the sheet layout shared by the export writer and the reader. */
package com.jallera.engineering.imports.exports.api.impl;

/**
 * Every sheet starts with three heading rows: the field names (one cell per field, merged over
 * its columns), the field types (merged the same way) and the header names (one per column, empty
 * for a field's single unnamed column). Records follow, one per row.
 */
public final class ExcelLayout {

	public static final int NAME_ROW = 0;
	public static final int TYPE_ROW = 1;
	public static final int HEADER_ROW = 2;
	public static final int FIRST_DATA_ROW = 3;

	/** Excel's limit on the length of a sheet name. */
	public static final int MAX_SHEET_NAME_LENGTH = 31;

	/** How dates are shown in their cells; the cell itself holds the date as a number. */
	public static final String DATE_FORMAT = "yyyy-mm-dd hh:mm:ss";

	private ExcelLayout() {
	}
}
