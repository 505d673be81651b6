/* Replacement for the maker's Excel import/export library, which is not available here: a reader that lists the sheets of a workbook and hands each row of a sheet to a RowListener. */
package com.jallera.engineering.imports.exports.api;

import com.jallera.engineering.imports.exports.api.beans.excel.Sheet;
import com.jallera.engineering.imports.exports.api.impl.reader.RowListener;

import java.io.IOException;
import java.util.Set;

/**
 * Reads a workbook laid out as an {@link ExportWriter} writes it: three heading rows (field names,
 * field types, header names), then one row per record.
 */
public interface ExcelExportReader extends AutoCloseable {

	/**
	 * The sheets in workbook order.
	 */
	Set<Sheet> getSheets();

	/**
	 * The sheet names in workbook order.
	 */
	Set<String> getSheetsName();

	/**
	 * Hands the sheet's fields to listener.setFields, then each non-empty row to listener.parse,
	 * top to bottom, until the sheet ends or the listener answers TERMINATE. An unknown sheet name
	 * throws IllegalArgumentException.
	 */
	void parseSheet(String sheetName, RowListener listener);

	@Override
	void close() throws IOException;
}
