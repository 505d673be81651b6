/* Replacement for the maker's Excel import/export library, which is not available here: the workbook formats an export writer can produce. */
package com.jallera.engineering.imports.exports.api.impl.configuration;

/**
 * STREAMING_XLSX: an .xlsx workbook built with Apache POI's streaming SXSSF, which keeps only a
 * window of recent rows in memory and spills the others to temporary files until the workbook is
 * written.
 */
public enum ExcelFormat {
	STREAMING_XLSX
}
