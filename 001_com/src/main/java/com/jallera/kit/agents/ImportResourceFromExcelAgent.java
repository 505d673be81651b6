/*
 * Imports the contents of every file in a configured folder, parsing each file as an Excel
 * workbook. execute reads input-folder, delete-excel-after-import and an optional fields-to-import
 * list from the custom configuration, then checks that the folder exists, is a directory and is
 * not empty. For each regular file it opens an export reader and an ExcelReader built from the
 * folder and the field set. Each sheet is parsed into that ExcelReader after the reader is told
 * the sheet's name. Any exception stops the run and is reported through printError and the logger;
 * it is not rethrown.
 */
package com.jallera.kit.agents;

import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.jallera.engineering.imports.exports.api.ExcelExportReader;
import com.jallera.engineering.imports.exports.api.beans.excel.Sheet;
import com.jallera.engineering.imports.exports.api.factory.ExportReaderFactory;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportReaderConfiguration;
import com.jallera.kit.agents.base.ExtendedAgent;
import com.jallera.kit.io.ExcelReader;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Agent imports resources from Excel files inside a specific folder to vDoc. <br>
 * <p>
 * Each sheet of each file found in input-folder is parsed. </p>
 */
public class ImportResourceFromExcelAgent extends ExtendedAgent {

    @Override
    protected void execute() {
	Element configurationElement = getCustomConfiguration();

	Node inputFolderNode = XMLUtils.selectChildNode(configurationElement, "input-folder");
	Node deleteExcelAfterImportNode = XMLUtils.selectChildNode(configurationElement,
		"delete-excel-after-import");
	Node fieldsToImportNode = XMLUtils.selectChildNode(configurationElement, "fields-to-import");

	try {
	    String inputFolder = inputFolderNode.getTextContent();
	    Validate.notNull(inputFolder, "input-folder");
	    validateInputFolder(inputFolder);

	    String deleteExcelAfterImport = deleteExcelAfterImportNode.getTextContent();
	    Validate.notNull(deleteExcelAfterImport, "delete-excel-after-import");
	    // parseBoolean gives true only for "true" in any letter case; "yes", "1" or a blank value
	    // all turn deletion off.
	    Boolean deleteExcelAfterImportValue = Boolean.parseBoolean(deleteExcelAfterImport);
	    Set<String> fieldsToImport = getFieldsToImport(fieldsToImportNode);

	    // Subdirectories are skipped, and every other file is handed to the Excel reader whatever
	    // its extension.
	    for (File excelFile : new File(inputFolder).listFiles()) {
		if (!excelFile.isDirectory())	{	
		    printInfo("Start import file : " + excelFile.getName());
		    // Both resources are closed when the block ends, even if a sheet fails to parse, and
		    // they close in reverse order: excelReader first, then reader.
		    try (ExcelExportReader reader = ExportReaderFactory.createInstance(excelFile,
			    new ExcelExportReaderConfiguration());
			    ExcelReader excelReader = new ExcelReader(inputFolder, fieldsToImport);) {

			Set<Sheet> sheets = reader.getSheets();
			for (Sheet sheet : sheets) {
			    printInfo("Parsing sheet : " + sheet.getName());
			    // The working sheet has to be set before parseSheet so that the ExcelReader knows
			    // which sheet the parsed content belongs to.
			    excelReader.setWorkingSheet(sheet.getName());
			    reader.parseSheet(sheet.getName(), excelReader);
			}
		    }
		    printInfo("End import file : " + excelFile.getName());

		    // A file is deleted only if all its sheets parsed. An exception before this point goes
		    // to the outer catch, which keeps the file and also skips every file after it.
		    if (deleteExcelAfterImportValue) {
			printInfo("Deleting file '" + excelFile.getName() + "'");
			excelFile.delete();

		    }
		}
	    }

	} catch (Exception e) {
	    printError(e.getClass() + " - " + e.getMessage());
	    LOGGER.error("Error in ImportResourceFromExcelAgent.execute method : " + e.getClass() +
		    " - " + e.getMessage(), e);
	}
    }

    /**
     * listFiles returns null if the path cannot be listed, and that case is treated the same as an
     * empty folder.
     */
    private void validateInputFolder(String inputFolder) throws IOException {
	File inputFolderFile = new File(inputFolder);
	if (!inputFolderFile.exists())
	    throw new IOException("The input folder '" + inputFolder + "' does not exist");

	if (!inputFolderFile.isDirectory())
	    throw new IOException("The path '" + inputFolder + "' is not a folder");

	if (inputFolderFile.listFiles() == null || inputFolderFile.listFiles().length == 0)
	    throw new IOException("The input folder '" + inputFolder + "' is emtpy");
    }

    /**
     * A missing fields-to-import element gives null, while an element with no fieldname children
     * gives an empty set. Repeated field names collapse into one entry.
     */
    private Set<String> getFieldsToImport(Node fieldsToImportNode) {
	if (fieldsToImportNode == null)
	    return null;

	Set<String> fieldsToImport = new HashSet<>();
	List<Node> fieldsNameNode = XMLUtils.selectNodes(fieldsToImportNode, "fieldname");

	for (Node fieldNode : fieldsNameNode) {
	    fieldsToImport.add(fieldNode.getTextContent());
	}

	return fieldsToImport;
    }
}
