/* Replacement for the maker's Excel import/export library, which is not available here: builds the export writer that a configuration asks for. */
package com.jallera.engineering.imports.exports.api.factory;

import com.jallera.engineering.imports.exports.api.ExcelWritable;
import com.jallera.engineering.imports.exports.api.ExportWriter;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportWriterConfiguration;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelFormat;
import com.jallera.engineering.imports.exports.api.impl.writer.StreamingExcelExportWriter;

public final class ExportWriterFactory {

	private ExportWriterFactory() {
	}

	/**
	 * The writer keeps the configuration object itself, so sheet mappings added to it later are
	 * still seen. A null format is taken as STREAMING_XLSX.
	 */
	public static ExportWriter<ExcelWritable> createInstance(ExcelExportWriterConfiguration configuration) {
		if (configuration == null) {
			throw new IllegalArgumentException("An export writer needs a configuration");
		}
		ExcelFormat format = configuration.getFormat() == null ? ExcelFormat.STREAMING_XLSX : configuration.getFormat();
		switch (format) {
			case STREAMING_XLSX:
				return new StreamingExcelExportWriter(configuration);
			default:
				throw new IllegalArgumentException("Unsupported export format " + format);
		}
	}
}
