/* Replacement for the maker's Excel import/export library, which is not available here: receives a sheet's fields, then its rows, from an Excel reader. */
package com.jallera.engineering.imports.exports.api.impl.reader;

import com.jallera.engineering.imports.exports.api.beans.excel.Field;
import com.jallera.engineering.imports.exports.api.beans.excel.Header;

import java.util.Map;
import java.util.Set;

/**
 * For each sheet parsed, setFields comes first with the sheet's fields in column order, then parse
 * once per row. Either can answer TERMINATE to end the sheet.
 */
public interface RowListener {

	RowListenerResult setFields(Set<Field> fields);

	/**
	 * One row: every header of the sheet's fields maps to its cell value, null for an empty cell.
	 * The value types follow the field type (see ExcelExportReaderImpl).
	 */
	RowListenerResult parse(Map<Header, Object> map);
}
