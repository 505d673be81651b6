/* Replacement for the maker's Excel import/export library, which is not available here: one row to export, giving its sheet, its column layout and one value per field and sub-header. */
package com.jallera.engineering.imports.exports.api;

import com.jallera.engineering.imports.exports.api.beans.excel.Field;
import com.jallera.engineering.imports.exports.api.beans.excel.Header;

import java.util.Set;

/**
 * One row handed to an {@link ExportWriter}. The writer asks for the sheet name, then for the
 * fields, then calls getValue once per field and header, in the order of the fields and of their
 * headers. A null value leaves the cell empty.
 */
public interface ExcelWritable {

	/**
	 * Name of the sheet that receives the row; null lets the writer take the sheet configured for
	 * the writable's class.
	 */
	String getWritingSheetName();

	/**
	 * Column layout of the row: one group of columns per field, one column per header.
	 */
	Set<Field> getFields();

	/**
	 * Value of the cell under this field and header: a String, Number, Boolean, Date or Calendar,
	 * or null for an empty cell. Any other object is written as its text.
	 */
	Object getValue(Field field, Header header);
}
