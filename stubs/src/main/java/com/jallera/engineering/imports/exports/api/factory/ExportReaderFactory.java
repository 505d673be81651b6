/* Replacement for the maker's Excel import/export library, which is not available here: opens a workbook file for reading. */
package com.jallera.engineering.imports.exports.api.factory;

import com.jallera.engineering.imports.exports.api.ExcelExportReader;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportReaderConfiguration;
import com.jallera.engineering.imports.exports.api.impl.reader.ExcelExportReaderImpl;

import java.io.File;
import java.io.IOException;

public final class ExportReaderFactory {

	private ExportReaderFactory() {
	}

	/**
	 * Opens the file read-only; it is never changed, and it can be deleted once the reader is
	 * closed. A missing file or one that is not a workbook throws.
	 */
	public static ExcelExportReader createInstance(File file, ExcelExportReaderConfiguration configuration) throws IOException {
		if (file == null) {
			throw new IllegalArgumentException("An export reader needs a file");
		}
		return new ExcelExportReaderImpl(file);
	}
}
