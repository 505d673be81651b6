/* Replacement for the maker's Excel import/export library, which is not available here: the settings of an Excel reader, which has none to change. */
package com.jallera.engineering.imports.exports.api.impl.configuration;

/**
 * The reader reads any .xlsx or .xls workbook laid out as the export writer writes it; there is
 * nothing to set.
 */
public class ExcelExportReaderConfiguration {

	public ExcelExportReaderConfiguration() {
	}
}
