/*
 * Imports resources from each file in a configured folder, treating each file as XML. After the
 * same folder checks as the Excel import, every regular file is read through the workflow
 * transformer inside its own transaction. A success commits and a failure rolls back. A failure on
 * one file is reported and the loop moves on to the next file. Problems with the configuration,
 * the folder or opening a file end the run and are reported without being rethrown.
 */
package com.jallera.kit.agents;

import com.galtefen.vdoc.sdk.interfaces.ITransformer;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StreamUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.jallera.kit.agents.base.ExtendedAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Agent imports resources from XML files inside a specific folder. <br>
 * <p>Agent accepts the following configuration parameters: <br>
 * - input-folder: Folder containing xml files to import<br>
 * - delete-xml-after-import: whether processed xml files are deleted</p>
 */
public class ImportResourceFromXmlAgent extends ExtendedAgent {
	/**
	 * Records per-file import failures; errors that end the whole run go to the inherited LOGGER
	 * instead.
	 */
	private static final Logger LOG = Logger.getLogger(ImportResourceFromXmlAgent.class);

	@Override
	protected void execute() {
		Element configurationElement = getCustomConfiguration();

		Node inputFolderNode = XMLUtils.selectChildNode(configurationElement, "input-folder");
		Node deleteXmlAfterImportNode = XMLUtils.selectChildNode(configurationElement, "delete-xml-after-import");

		try {
			String inputFolder = inputFolderNode.getTextContent();
			Validate.notNull(inputFolder, "input-folder");
			validateInputFolder(inputFolder);

			String deleteXmlAfterImport = deleteXmlAfterImportNode.getTextContent();
			Validate.notNull(deleteXmlAfterImport, "delete-xml-after-import");
			// Only "true" in any letter case turns deletion on.
			Boolean deleteXmlAfterImportValue = Boolean.parseBoolean(deleteXmlAfterImport);

			for (File xmlFile : new File(inputFolder).listFiles()) {
				if (!xmlFile.isDirectory()) {
					printInfo("Start importing file : " + xmlFile.getName());

					ITransformer transformer = getWorkflowModule().getTransformer();
					// The stream is opened outside the per-file try. If a file cannot be opened,
					// the outer catch ends the run and the remaining files are not imported.
					FileInputStream inputStream = new FileInputStream(xmlFile);
					boolean imported = false;

					try {
						// One transaction per file means a bad file rolls back only its own
						// changes, while files imported earlier stay committed.
						getWorkflowModule().beginTransaction();
						transformer.xmlToResource(inputStream);
						getWorkflowModule().commitTransaction();
						// The flag is set only after the commit returns, so a commit that throws
						// also leaves the file in place.
						imported = true;
					} catch (Exception e) {
						printError("Exception occurred while importing " + xmlFile.getName() + " file."
								+ e.getLocalizedMessage());
						LOG.error(e);
						// If the rollback itself throws, that exception escapes to the outer catch
						// and stops the loop.
						getWorkflowModule().rollbackTransaction();
					} finally {
						StreamUtils.CloseSafe(inputStream);
					}

					// This runs whether or not the import succeeded. With deletion enabled, a file
					// whose import was rolled back is kept.
					printInfo(xmlFile.getName() + " processed.");

					if (deleteXmlAfterImportValue && imported) {
						printInfo("Deleting '" + xmlFile.getName() + "' file...");
						xmlFile.delete();
					}
				}
			}

		} catch (Exception e) {
			printError(e.getClass() + " - " + e.getMessage());
			LOGGER.error("Error in ImportResourceFromXmlAgent.execute method : " + e.getClass() +
					" - " + e.getMessage(), e);
		}
	}

	/**
	 * listFiles returns null if the path cannot be listed, and that case is rejected just like an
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

}
