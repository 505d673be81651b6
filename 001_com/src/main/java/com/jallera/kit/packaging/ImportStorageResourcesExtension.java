/*
 * Imports storage resources from an Excel workbook named by the 'file' parameter. Every sheet of
 * the workbook is passed to an ExcelReader rooted at the workbook's own folder.
 */
package com.jallera.kit.packaging;

import com.galtefen.vdoc.sdk.packaging.extensions.BaseTaskExtension;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.jallera.engineering.imports.exports.api.ExcelExportReader;
import com.jallera.engineering.imports.exports.api.factory.ExportReaderFactory;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportReaderConfiguration;
import com.jallera.kit.io.ExcelReader;

import java.io.File;
import java.util.Map;

public class ImportStorageResourcesExtension extends BaseTaskExtension {
	// Logger
	private static final Logger LOG = Logger.getLogger(ImportStorageResourcesExtension.class);

	@Override
	protected void execute(Map<String, String> p_parameters) throws Exception {

		// Checking if file parameter has been passed.
		final String fileName = p_parameters.get("file");
		// A missing or empty parameter fails the task, whereas a file that cannot be resolved or
		// does not exist is silently skipped below.
		if (StringUtils.isEmpty(fileName)) {
			throw new Exception("'file' parameter not found. Tables cannot be imported.");
		}

		// Getting configuration file
		final File importFile = this.getConfigurationFile(fileName);

		// Checking if file exists
		if (importFile != null && importFile.exists()) {

			// Try-with-resources closes both readers, in reverse order, even when parsing a sheet
			// throws.
			try (final ExcelExportReader reader =
					ExportReaderFactory.createInstance(importFile,
							new ExcelExportReaderConfiguration());
					final ExcelReader excelReader = new ExcelReader(importFile.getParentFile().getAbsolutePath())) {

				// Sheets are parsed one by one, in the order the reader returns their names.
				for (String sheetName : reader.getSheetsName()) {
					reader.parseSheet(sheetName, excelReader);
				}

			}
		}
	}
}
