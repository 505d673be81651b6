/* Replacement for the maker's Excel import/export library, which is not available here: the settings of an Excel export writer (format, and sheet per writable class). */
package com.jallera.engineering.imports.exports.api.impl.configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * The format defaults to STREAMING_XLSX. The sheet-by-type map names the sheet that receives the
 * rows of a writable class whose getWritingSheetName gives null.
 */
public class ExcelExportWriterConfiguration {

	private ExcelFormat format = ExcelFormat.STREAMING_XLSX;
	private final Map<Class<?>, String> sheetByType = new HashMap<Class<?>, String>();

	public ExcelFormat getFormat() {
		return format;
	}

	public void setFormat(ExcelFormat format) {
		this.format = format;
	}

	/**
	 * The live map: entries put into it are seen by every writer built from this configuration.
	 */
	public Map<Class<?>, String> getSheetByType() {
		return sheetByType;
	}
}
