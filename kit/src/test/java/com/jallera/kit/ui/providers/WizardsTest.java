/*
 * Runs the translation export and import wizards, the container and storage table Excel export and
 * import, the catalog users replacement wizard and the workflow sheet's reference definition, on
 * the providers example data. Export tests read the downloaded workbook with Apache POI. Import
 * tests first edit a copy of such a workbook, then feed it back and check custom.xml, the Store
 * strings or the documents. Wizard steps are given as set, next and save words, and each next
 * moves to the following page only when its checks pass.
 */
package com.jallera.kit.ui.providers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jallera.kit.KitTest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;

/** The wizards and the Excel export and import of the 002 sheets. */
class WizardsTest extends KitTest {

	private static final String WIZARDS = "com.jallera.kit.extensions.ui.providers.wizards.";
	/**
	 * The custom translations file that the import writes to. Its content is read directly to
	 * check what was imported.
	 */
	private static final String CUSTOM = "target/example/storage/custom/internationalization/custom.xml";

	@Override
	protected String data() {
		return "../example/providers.json";
	}

	/** Exports the custom translations; the workbook downloaded, kept out of the example folder. */
	private File export() throws Exception {
		// The export takes the custom.xml file from the CUSTOM_EAR folder. Next triggers the
		// download into target/example/downloads.
		run(WIZARDS + "ExportTranslationsProvider", "set:fldFolderSource=CUSTOM_EAR", "set:fldXmlFiles=list:custom.xml", "next");
		// The first download whose name starts with the export prefix is used.
		File[] files = new File("target/example/downloads").listFiles((dir, name) -> name.startsWith("VDoc_Translations_"));
		// The workbook is copied to a temporary file so that tests can rewrite it without touching
		// the downloads folder.
		File copy = File.createTempFile("translations", ".xlsx");
		Files.copy(files[0].toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return copy;
	}

	private static Workbook read(File file) throws Exception {
		try (InputStream in = new FileInputStream(file)) {
			// The whole workbook is read into memory, so the stream can be closed as soon as
			// create returns.
			return WorkbookFactory.create(in);
		}
	}

	@Test
	void translationsAreExportedOneSheetPerFile() throws Exception {
		Sheet sheet = read(export()).getSheet("File 1");
		// Row 0 is the header. Row 1 holds the key, then the French text, then the English text,
		// each read as a string cell.
		assertEquals("LG_HELLO", sheet.getRow(1).getCell(0).getStringCellValue());
		assertEquals("Bonjour", sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals("Hello", sheet.getRow(1).getCell(2).getStringCellValue());
		// The exported sheets are protected.
		assertTrue(sheet.getProtect());
	}

	@Test
	void editedTranslationsAreImportedBack() throws Exception {
		File file = export();
		Workbook workbook = read(file);
		// Only the English cell changes. After the import, custom.xml and the Store string for
		// LG_HELLO must both read Hi.
		workbook.getSheet("File 1").getRow(1).getCell(2).setCellValue("Hi");
		try (OutputStream out = new FileOutputStream(file)) {
			workbook.write(out);
		}
		run(WIZARDS + "ImportTranslationsProvider", "set:fldFileUpload=file:" + file, "set:fldDestination=list:CUSTOM_EAR", "next");
		String xml = new String(Files.readAllBytes(Path.of(CUSTOM)), StandardCharsets.UTF_8);
		assertTrue(xml.contains("<lang flag=\"1\" value=\"en\">Hi</lang>"), xml);
		assertEquals("Hi", standin.Store.get().string("LG_HELLO", "en"));
	}

	@Test
	void aFileThatIsNoWorkbookIsRefused() throws Exception {
		File file = File.createTempFile("bad", ".xlsx");
		Files.write(file.toPath(), "not a workbook".getBytes(StandardCharsets.UTF_8));
		run(WIZARDS + "ImportTranslationsProvider", "set:fldFileUpload=file:" + file, "set:fldDestination=list:CUSTOM_EAR", "next");
		assertTrue(printed("page: error: No valid entries or contents found"));
		// A refused file must leave custom.xml as it was, still holding Hello.
		assertTrue(new String(Files.readAllBytes(Path.of(CUSTOM)), StandardCharsets.UTF_8).contains(">Hello<"));
	}

	@Test
	void containerDocumentsAreExportedAndImportedBack() throws Exception {
		String sheet = "com.jallera.kit.extensions.ui.providers.sheets.ExtendedWorkflowContainerSheetProvider";
		// The click on fldExportExcel writes a file named after the catalog and the container to
		// the downloads folder.
		run(sheet, "object=container:Contracts", "click:fldExportExcel");
		File file = File.createTempFile("contracts", ".xlsx");
		Files.copy(Path.of("target/example/downloads/Legal-Contracts.xlsx"), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Workbook workbook = read(file);
		org.apache.poi.ss.usermodel.Row row = workbook.getSheetAt(0).getRow(3);
		int title = 0;
		// The sys_Title column is found by scanning header row 0 from the left, because its index
		// depends on the export.
		while (!"sys_Title".equals(workbook.getSheetAt(0).getRow(0).getCell(title).getStringCellValue())) {
			title++;
		}
		assertEquals("Lease", row.getCell(title).getStringCellValue());
		// The export writes inline texts: the cell is written anew.
		row.removeCell(row.getCell(title));
		row.createCell(title).setCellValue("Renewed");
		try (OutputStream out = new FileOutputStream(file)) {
			workbook.write(out);
		}
		// The edited workbook is uploaded and saved, which must update CT-1's title.
		run(sheet, "object=container:Contracts", "set:fldImportExcel=file:" + file, "save");
		assertEquals("Renewed", standin.Store.get().find(com.galtefen.vdoc.sdk.impl.ProcessResource.class, "CT-1").getValue("sys_Title"));
	}

	private static final String REPLACEMENT = WIZARDS + "CatalogUsersReplacementProvider";

	@Test
	void usersReplacementChangesTheCatalogsDocuments() throws Exception {
		// Page one picks the replaced user and the substitute, and page two picks the Owner
		// property. Only documents owned by the replaced user change, so CT-2 keeps its owner.
		run(REPLACEMENT, "object=catalog:LegalCatalog", "set:fldReplaced=list:user:jdoe", "set:fldSubstitute=user:cdupont", "next", "set:fldUser=list:Owner", "next");
		assertEquals("cdupont", ((com.galtefen.vdoc.sdk.interfaces.IUser) standin.Store.get().find(com.galtefen.vdoc.sdk.impl.ProcessResource.class, "CT-1").getValue("Owner")).getLogin());
		assertEquals("asmith", ((com.galtefen.vdoc.sdk.interfaces.IUser) standin.Store.get().find(com.galtefen.vdoc.sdk.impl.ProcessResource.class, "CT-2").getValue("Owner")).getLogin());
		assertTrue(printed("info: \"John Doe\" replaced by \"Claire Dupont\" on \"Owner\""));
	}

	@Test
	void theSubstituteCannotBeAmongTheReplaced() throws Exception {
		run(REPLACEMENT, "object=catalog:LegalCatalog", "set:fldReplaced=list:user:jdoe", "set:fldSubstitute=user:jdoe", "next");
		assertTrue(printed("inform fldSubstitute: The substitute cannot be one of the replaced users"));
		// After the refused next, the wizard stays on page1.
		assertTrue(printed("  page page1"));
	}

	@Test
	void aUserPropertyMustBeChosen() throws Exception {
		run(REPLACEMENT, "object=catalog:LegalCatalog", "set:fldReplaced=list:user:jdoe", "set:fldSubstitute=user:cdupont", "next", "next");
		// A next with no property chosen raises an alert, and the document's owner is left
		// unchanged.
		assertTrue(printed("alert: Choose at least one user property"));
		assertEquals("jdoe", ((com.galtefen.vdoc.sdk.interfaces.IUser) standin.Store.get().find(com.galtefen.vdoc.sdk.impl.ProcessResource.class, "CT-1").getValue("Owner")).getLogin());
	}

	private static final String SHEETS = "com.jallera.kit.extensions.ui.providers.sheets.";

	@Test
	void workflowSheetSavesAReferenceDefinitionThatParses() throws Exception {
		run(SHEETS + "ExtendedWorkflowSheetProvider", "object=workflow:Contract_1.0", "set:fldReferenceDefinition=text:<reference><chrono/></reference>", "save");
		// A reference definition that parses as XML is saved onto the workflow's resource
		// definition.
		assertTrue(printed("change: saved resourceDefinition Contract_1.0 {referenceDefinition=<reference><chrono/></reference>}"));
	}

	@Test
	void workflowSheetRefusesAReferenceDefinitionThatDoesNotParse() throws Exception {
		run(SHEETS + "ExtendedWorkflowSheetProvider", "object=workflow:Contract_1.0", "set:fldReferenceDefinition=text:<a>", "save");
		// The unclosed element fails validation, so the save does not happen and the page alerts
		// with the XML error key.
		assertTrue(printed("save refused by validate"));
		assertTrue(printed("page: alert: LG_XML_DOC_NOT_VALID"));
	}

	@Test
	void storageTableRowsAreExported() throws Exception {
		run(SHEETS + "ExtendedStorageTableProvider", "object=table:Clauses", "click:fldExportExcel");
		Sheet sheet = read(new File("target/example/downloads/Legal-Clauses.xlsx")).getSheetAt(0);
		// Rows 3 and 4 of the first sheet hold the table rows, with the element names in column 3.
		assertEquals("Termination", sheet.getRow(3).getCell(3).getStringCellValue());
		assertEquals("Liability", sheet.getRow(4).getCell(3).getStringCellValue());
	}

	@Test
	void exportWithoutFilesShowsTheError() throws Exception {
		run(WIZARDS + "ExportTranslationsProvider", "set:fldFolderSource=CUSTOM_EAR", "next");
		// Next without any XML file selected gives the missing files alert instead of a download.
		assertTrue(printed("page: alert: VDOC_COMMUNITY_TRANSLATE_ME_ERROR_EXPORT_FILES_MISSING"));
	}

	@Test
	void importSkipsBlankCellsAndSheetsMissingFromMain() throws Exception {
		File file = export();
		Workbook workbook = read(file);
		Sheet main = workbook.getSheet("MAIN");
		// A File 9 entry is added to MAIN two rows below its last row. No sheet of that name
		// exists.
		main.createRow(main.getLastRowNum() + 2).createCell(0).setCellValue("File 9");
		org.apache.poi.ss.usermodel.Row row = workbook.getSheet("File 1").getRow(1);
		// The French cell is removed so that the import meets a blank cell.
		row.removeCell(row.getCell(1));
		row.getCell(2).setCellValue("Hi");
		// Cloning sheet 1 adds File 1 (2), which MAIN does not list, so the import must report it
		// and skip it.
		workbook.cloneSheet(1);
		try (OutputStream out = new FileOutputStream(file)) {
			workbook.write(out);
		}
		run(WIZARDS + "ImportTranslationsProvider", "set:fldFileUpload=file:" + file, "set:fldDestination=list:CUSTOM_EAR", "next");
		String xml = new String(Files.readAllBytes(Path.of(CUSTOM)), StandardCharsets.UTF_8);
		assertTrue(xml.contains("<lang flag=\"1\" value=\"en\">Hi</lang>"), xml);
		assertTrue(printed("Sheet not listed in MAIN: File 1 (2)"));
		// The File 9 entry with no matching sheet must not produce a file named null beside
		// custom.xml.
		assertTrue(!Files.exists(Path.of(CUSTOM).resolveSibling("null")));
	}

	@Test
	void importWithoutMainSheetReportsIt() throws Exception {
		File file = export();
		Workbook workbook = read(file);
		// Renaming the first sheet away from MAIN must make the import report that MAIN is
		// missing.
		workbook.setSheetName(0, "INDEX");
		try (OutputStream out = new FileOutputStream(file)) {
			workbook.write(out);
		}
		run(WIZARDS + "ImportTranslationsProvider", "set:fldFileUpload=file:" + file, "set:fldDestination=list:CUSTOM_EAR", "next");
		assertTrue(printed("error: Sheet MAIN not found"));
	}
}
