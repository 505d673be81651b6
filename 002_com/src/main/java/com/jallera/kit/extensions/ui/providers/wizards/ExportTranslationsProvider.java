/*
 * Builds an Excel export of translation XML files through a wizard with a main page and a report
 * page, which activate picks by section name. On the main page, choosing a source fills the folder
 * path and the list of XML files in that folder. The report page reads the chosen files, format
 * and lock flag, and creates a workbook with a MAIN index sheet. It then unmarshals each file with
 * JAXB and adds one sheet per file. Finally it writes the workbook to a temporary upload file and
 * shows it for download. cellStylesMap is shared state: createTranslationsExportFile fills it
 * through prepareStyles, and every later cell-writing method reads from it.
 */
package com.jallera.kit.extensions.ui.providers.wizards;

import com.galtefen.vdoc.core.EJBConstants;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.providers.BaseWizardProvider;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StreamUtils;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.composites.CtlWizardPage;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractWizard;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.runtime.Container;
import com.galtefen.vdp.ui.framework.widgets.CtlMultipleFileUpload;
import com.galtefen.vdp.ui.framework.widgets.CtlReport;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.utils.ReportCollector;
import com.galtefen.vdp.utils.parameters.TempUploadFile;
import com.jallera.kit.extensions.ui.providers.wizards.jaxb.Res;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExportTranslationsProvider extends BaseWizardProvider {

	private static final Logger LOG = Logger.getLogger(ExportTranslationsProvider.class);

	/**
	 * These names must match the field names of the wizard's form document, because every read and
	 * write goes through getAbstractFieldByName.
	 */
	private static final String FIELD_FOLDER_SOURCE = "fldFolderSource";
	private static final String FIELD_FOLDER_SOURCE_INFO = "fldFolderSourceInfo";
	private static final String FIELD_XML_FILES = "fldXmlFiles";
	private static final String FIELD_EXPORT_FORMAT = "fldExportFormat";
	private static final String FIELD_LOCK = "fldLock";

	private static final String SOURCE_CUSTOM_HOME = "CUSTOM_HOME";
	private static final String SOURCE_CUSTOM_EAR = "CUSTOM_EAR";
	
	private static final String INTERNATIONALIZATION_FOLDER = "internationalization";
	private static final String CUSTOM_FOLDER = "custom";
	
	private static final String STYLE_MAIN_HEADER = "main-header";
	private static final String STYLE_SHEET_HEADER = "sheet-header";
	private static final String STYLE_SHEET_BODY = "sheet-body";
	private static final String STYLE_SHEET_KEY = "sheet-key";
	
	private static final String EXPORT_FORMAT_XLS = "XLS";
	private static final String EXPORT_FORMAT_XLSX = "XLSX";
	
	/**
	 * Cell styles belong to the workbook that created them, so prepareStyles refills this map for
	 * each new workbook. getCellStyle returns null for a name that was never put.
	 */
	private Map<String, CellStyle> cellStylesMap = new HashMap<String, CellStyle>();
	
	public ExportTranslationsProvider(final INavigateContext context, final AbstractDocument document,
			final CtlAbstractWizard abstractWizard) {
		super(context, document, abstractWizard);
	}

	/**
	 * Any section name other than mainPage or reportPage is ignored.
	 */
	@Override
	public void activate(final ISection section) {
		if ("mainPage".equals(section.getName())) {
			mainPage(section);
		} else if ("reportPage".equals(section.getName())) {
			reportPage(section);
		}
	}
	
	public void mainPage(ISection section){
		
		// Fill choice lists
		fillExportSourceTypeList();
		fillExportFormatList();
		// fillLockField sets the lock value to false, but the statement right after overrides it
		// with true, so the page opens with locking on.
		fillLockField();

		// Default lock
		getDocument().getAbstractFieldByName(FIELD_LOCK).setValue(true);
		
		// Change Listener on fldFolderSource
		getDocument().getAbstractFieldByName(FIELD_FOLDER_SOURCE).addChangeListener(new ChangeListener() {
			@Override
			public void onChange(ChangeEvent event) {
				// A null source, for example a cleared choice, leaves the folder info and file
				// list as they were.
				AbstractField sourceField = (AbstractField) event.getSource();
				String source = (String) sourceField.getValue();
				if (source != null) {
					fillExportSourceInfo(source);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void reportPage(ISection section) {

		ReportCollector reportCollector = new ReportCollector();
		try {
			// The list holds absolute paths, because fillXmlFilesList uses f.getAbsolutePath() as
			// each option's value.
			List<String> xmlFiles = (List<String>) getDocument().getAbstractFieldByName(FIELD_XML_FILES).getValue();
			String exportFormat = (String) getDocument().getAbstractFieldByName(FIELD_EXPORT_FORMAT).getValue();
			boolean mustLock = (Boolean) getDocument().getAbstractFieldByName(FIELD_LOCK).getValue();

			// Check parameters
			if (xmlFiles == null || xmlFiles.isEmpty()) {
				throw new SDKException(
						getWorkflowModule().getStaticString("VDOC_COMMUNITY_TRANSLATE_ME_ERROR_EXPORT_FILES_MISSING"),
						new String[0]);
			}
			if (exportFormat == null) {
				throw new SDKException(getWorkflowModule()
						.getStaticString("VDOC_COMMUNITY_TRANSLATE_ME_ERROR_EXPORT_TYPE_MISSING"), new String[0]);
			}
			
			// Get export filename
			String filename = "VDoc_Translations_";
			// The name takes the form VDoc_Translations_yyyyMMdd_HHmmss plus an extension, so
			// exports made in different seconds get different names.
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			filename += sdf.format(d);
			// The format list offers only XLS and XLSX; the comparison ignores case.
			if(exportFormat.equalsIgnoreCase(EXPORT_FORMAT_XLS)) {
				filename += ".xls";
			}
			else {
				filename += ".xlsx";
			}

			// Create the Excel file
			Workbook workbook = createTranslationsExportFile(exportFormat, mustLock);
			
			// Read XML files and fill the Excel output
			for (String s : xmlFiles) {
				File f = new File(s);
				try {
					// A new JAXBContext is built for each file. Any JAXBException is wrapped in an
					// SDKException, which stops the whole export and reaches the outer catch.
					JAXBContext context = JAXBContext.newInstance(com.jallera.kit.extensions.ui.providers.wizards.jaxb.Res.class);
					Unmarshaller um = context.createUnmarshaller();
					com.jallera.kit.extensions.ui.providers.wizards.jaxb.Res res = (com.jallera.kit.extensions.ui.providers.wizards.jaxb.Res) um.unmarshal(f);
					
					exportTranslations(f, res, workbook, mustLock);
					
				} catch (JAXBException e) {
					throw new SDKException(e);
				}
			}
			
			// Save and upload the file
			TempUploadFile tmpFile = null;
			OutputStream os = null;
			try {
				// The stream is closed in the finally block even when the write fails, and the
				// IOException is rethrown as an SDKException.
				tmpFile = getRootNavigator().createTempFile(filename);
				os = tmpFile.getOutputStream();
				workbook.write(os);
			} catch (IOException e) {
				throw new SDKException(e);
			}
			finally {
				StreamUtils.CloseSafe(os);
			}
			
			// Display OK message + link to the export file
			Container container = new Container();
			// The report content replaces the section's content only after the workbook has been
			// written successfully.
			CtlReport report = new CtlReport();
			report.addSuccessMessages(reportCollector.getSuccesses());
			report.addWarningMessages(reportCollector.getWarnings());
			report.addErrorMessages(reportCollector.getErrors());
			container.add(report);
			
			ArrayList<TempUploadFile> exportFiles = new ArrayList<TempUploadFile>();
			exportFiles.add(tmpFile);
			// The generated file is shown in a non-editable upload list, so the user can only
			// download it.
			CtlMultipleFileUpload ctlMultipleFileUpload = new CtlMultipleFileUpload();
			ctlMultipleFileUpload.setEditable(false);
			ctlMultipleFileUpload.addAll(exportFiles);
			container.add(ctlMultipleFileUpload);
			
			section.setContent(container);
			
			tmpFile.deleteOnExit();
		}
		catch (Exception e) {
			// Every failure in this method ends here, including the SDKExceptions for missing
			// files or format. The message is shown as an alert and the collector's text is put in
			// the page information. The cast assumes the section is a CtlWizardPage.
			getResourceController().alert(e.getMessage());
			((CtlWizardPage) section).setInformation(new CtlText(reportCollector.write()));
		}

	}
	
	private void fillExportSourceTypeList() {
		AbstractField fldSourceType = getDocument().getAbstractFieldByName(FIELD_FOLDER_SOURCE);
		Collection<Option> options = new ArrayList<Option>();
		// The option values are the SOURCE_ constants that fillExportSourceInfo switches on.
		options.add(new Option(SOURCE_CUSTOM_HOME, getStaticString("CUSTOM_HOME")));
		options.add(new Option(SOURCE_CUSTOM_EAR, getStaticString("CUSTOM_EAR")));
		fldSourceType.setList(options);
	}
	
	private void fillExportFormatList() {
		AbstractField fldSourceType = getDocument().getAbstractFieldByName(FIELD_EXPORT_FORMAT);
		Collection<Option> options = new ArrayList<Option>();
		options.add(new Option(EXPORT_FORMAT_XLS, EXPORT_FORMAT_XLS));
		options.add(new Option(EXPORT_FORMAT_XLSX, EXPORT_FORMAT_XLSX));
		fldSourceType.setList(options);
		// XLSX is preselected.
		fldSourceType.setValue(EXPORT_FORMAT_XLSX);
	}
	
	private void fillLockField() {
		AbstractField fldLock = getDocument().getAbstractFieldByName(FIELD_LOCK);
		Collection<Option> options = new ArrayList<Option>();
		// The option values are Booleans, which reportPage unboxes into mustLock.
		options.add(new Option(true, getStaticString("LG_TRANSLATIONS_YES")));
		options.add(new Option(false, getStaticString("LG_TRANSLATIONS_NO")));
		fldLock.setList(options);
		fldLock.setValue(false);
	}
	
	/**
	 * Clears the chosen XML files first, so paths picked from the previous folder do not survive a
	 * change of source. Then resolves the folder for the source, shows its canonical path, and
	 * rebuilds the file list. An unknown source leaves folder null.
	 */
	private void fillExportSourceInfo(String source) {
		File folder = null;

		// Nullify XML files
		getDocument().getAbstractFieldByName(FIELD_XML_FILES).setValue(null);
		
		// Set folder path
		switch (source) {
			case SOURCE_CUSTOM_EAR:
				folder = getEarCustomInternationalizationFolder();
				break;
			case SOURCE_CUSTOM_HOME:
				folder = getBaseCustomInternationalizationFolder();
				break;
			default:
				break;
		}
		
		// Set source field info
		if (folder == null) {
			getDocument().getAbstractFieldByName(FIELD_FOLDER_SOURCE_INFO).setValue(null);
		} else {
			try {
				getDocument().getAbstractFieldByName(FIELD_FOLDER_SOURCE_INFO).setValue(folder.getCanonicalPath());
			} catch (IOException e) {
				// If the canonical path cannot be resolved, the user is alerted and the info field
				// is cleared. The file list is still rebuilt from the same folder.
				getResourceController().alert(e.getMessage());
				getDocument().getAbstractFieldByName(FIELD_FOLDER_SOURCE_INFO).setValue(null);
			}
		}
		
		// Set xml files field list
		fillXmlFilesList(folder);
	}
	
	private void fillXmlFilesList(File sourceFolder) {
		
		// When the folder is null or missing, only the field value is cleared and its option list
		// is left as it was.
		if(sourceFolder != null && sourceFolder.exists()) {
			AbstractField fldXmlFiles = getDocument().getAbstractFieldByName(FIELD_XML_FILES);
			Collection<Option> options = new ArrayList<Option>();
			for (File f : getXmlFiles(sourceFolder)) {
				options.add(new Option(f.getAbsolutePath(), f.getName()));
			}
			fldXmlFiles.setList(options);
		}
		else {
			getDocument().getAbstractFieldByName(FIELD_XML_FILES).setValue(null);
		}
	}
	
	private List<File> getXmlFiles(File folder) {
		File[] files = folder.listFiles(new FilenameFilter() {
		    @Override
		    public boolean accept(File dir, String name) {
		        // The extension test is case-insensitive, so both a.xml and B.XML match. File
		        // order follows listFiles, which does not promise any sorting.
		        return name.toUpperCase().endsWith(".XML");
		    }
		});
		return Arrays.asList(files);
	}
	
	private File getEarCustomInternationalizationFolder() {
		// The path is WEB_STORAGE_FOLDER/custom/internationalization. Returns null when it does
		// not exist, which fillExportSourceInfo shows as an empty info field.
		String xmlFolder = EJBConstants.WEB_STORAGE_FOLDER + File.separator + CUSTOM_FOLDER + File.separator + INTERNATIONALIZATION_FOLDER;
		File f = new File(xmlFolder);
		if(f.exists()) {
			return f;
		}
		return null;
	}
	
	private File getBaseCustomInternationalizationFolder() {
		String jbossHome = System.getProperty("jboss.home.dir");
		// Resolves <jboss.home.dir>/../custom/internationalization. If the property is unset, the
		// concatenation puts the text "null" at the start of the path.
		File baseCustomFolder = new File(jbossHome + File.separator + ".." + File.separator + CUSTOM_FOLDER + File.separator + INTERNATIONALIZATION_FOLDER);
		if(baseCustomFolder.exists()) {
			return baseCustomFolder;
		}
		return null;
	}
	
	/**
	 * Chooses XSSF only for XLSX; any other format gets an HSSF workbook. prepareStyles must run
	 * before any getCellStyle call, because styles cannot be shared across workbooks.
	 */
	private Workbook createTranslationsExportFile(String format, boolean mustLock) {

		Workbook workbook = null;
		if(format.equalsIgnoreCase(EXPORT_FORMAT_XLSX)) {
			workbook = new XSSFWorkbook();
		}
		else {
			workbook = new HSSFWorkbook();
		}
		prepareStyles(workbook);
		
		// Create main sheet
		Sheet sheet = workbook.createSheet("MAIN");
		
		// Create headers
		Row row = sheet.createRow(0);
		row.createCell(0).setCellValue("Sheet name");
		row.createCell(1).setCellValue("File name");
		row.createCell(2).setCellValue("File path");
		// Row height is given in twentieths of a point: 765 / 20 = 38.25 pt.
		row.setHeight((short) 765);
		// getLastCellNum returns one past the last index, which is 3 here, so i runs from 0 to 2
		// over the three header cells.
		for(short i = 0 ; i < row.getLastCellNum() ; i++) {
			row.getCell(i).setCellStyle(getCellStyle(STYLE_MAIN_HEADER));
		}
		// Widths are in 1/256 of a character: 7650, 10200 and 25500 give about 30, 40 and 100
		// characters.
		sheet.setColumnWidth(0, 7650);
		sheet.setColumnWidth(1, 10200);
		sheet.setColumnWidth(2, 25500);
		
		if(mustLock) {
			// The protection password is random and is neither returned nor stored here.
			sheet.protectSheet(generateString(10));
		}

		return workbook;

	}
	
	/**
	 * Adds a row for the file to MAIN, then builds the file's own sheet. Column 0 holds keys and
	 * each language found gets a column. The sheet is protected when mustLock is set.
	 */
	private void exportTranslations(File f, com.jallera.kit.extensions.ui.providers.wizards.jaxb.Res res, Workbook workbook, boolean mustLock) {
		
		// MAIN sheet (informations about all translations files)
		String fileName = f.getName();
		String filePath = f.getPath();
		// The number is the sheet count before this sheet is created. The first file sees only
		// MAIN (count 1) and becomes "File 1"; the next becomes "File 2".
		String sheetname = "File " + workbook.getNumberOfSheets();
		Sheet mainSheet = workbook.getSheet("MAIN");
		// MAIN's header is row 0, so the first file goes to row 1 and each later file goes one row
		// further down.
		Row fileRow = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
		fileRow.createCell(0).setCellValue(sheetname);
		fileRow.createCell(1).setCellValue(fileName);
		fileRow.createCell(2).setCellValue(filePath);

		// File sheet
		Sheet sheet = workbook.createSheet(sheetname);
		
		// Add headers
		Row row = sheet.createRow(0);
		Cell cell = row.createCell(0);
		cell.setCellValue("Language");
		cell.setCellStyle(getCellStyle(STYLE_SHEET_HEADER));
		
		// Add translations
		Map<String, Integer> mapLangCol = new HashMap<String, Integer>();
		// Each Res.Id becomes one row. Language columns are added the first time a language
		// appears, so their order follows the XML.
		for(Res.Id id : res.getId()) {
			addTranslationKey(id, sheet, mapLangCol);
		}
		// The loop uses <= so it covers column 0 plus one column per language. With two languages
		// it sizes columns 0, 1 and 2.
		for(int i = 0 ; i <= mapLangCol.size() ; i++) {
			sheet.autoSizeColumn(i);
		}
		
		if(mustLock) {
			sheet.protectSheet(generateString(10));
		}

	}
	
	/**
	 * Builds four styles on this workbook. All of them lock their cells except the body style, so
	 * on a protected sheet only the translation cells stay editable.
	 */
	private void prepareStyles(Workbook workbook) {
		
		// Main-Header style
		CellStyle mainHeaderStyle = workbook.createCellStyle();
		mainHeaderStyle.setFillForegroundColor(HSSFColor.HSSFColorPredefined.YELLOW.getIndex());
		mainHeaderStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		mainHeaderStyle.setBorderBottom(BorderStyle.THIN);
		mainHeaderStyle.setBorderLeft(BorderStyle.THIN);
		mainHeaderStyle.setBorderTop(BorderStyle.THIN);
		mainHeaderStyle.setBorderRight(BorderStyle.THIN);
	    mainHeaderStyle.setVerticalAlignment(VerticalAlignment.TOP);
	    Font mainHeaderFont = workbook.createFont();
	    mainHeaderFont.setFontHeightInPoints((short) 12);
	    mainHeaderFont.setBold(true);
	    mainHeaderStyle.setFont(mainHeaderFont);
	    mainHeaderStyle.setLocked(true);
	    cellStylesMap.put(STYLE_MAIN_HEADER, mainHeaderStyle);
		
		// Sheet-Header style
		CellStyle headerStyle = workbook.createCellStyle();
		headerStyle.setFillForegroundColor(HSSFColor.HSSFColorPredefined.YELLOW.getIndex());
		headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		headerStyle.setBorderBottom(BorderStyle.THIN);
		headerStyle.setBorderLeft(BorderStyle.THIN);
		headerStyle.setBorderTop(BorderStyle.THIN);
		headerStyle.setBorderRight(BorderStyle.THIN);
	    headerStyle.setVerticalAlignment(VerticalAlignment.TOP);
	    Font headerFont = workbook.createFont();
	    headerFont.setFontHeightInPoints((short) 11);
	    headerFont.setBold(true);
	    headerFont.setFontName("Courier New");
	    headerStyle.setFont(headerFont);
	    headerStyle.setLocked(true);
	    cellStylesMap.put(STYLE_SHEET_HEADER, headerStyle);
	    
	    // Sheet-Key style
	    CellStyle keyStyle = workbook.createCellStyle();
	    keyStyle.setFillForegroundColor(HSSFColor.HSSFColorPredefined.LIGHT_GREEN.getIndex());
	    keyStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
	    keyStyle.setBorderBottom(BorderStyle.THIN);
	    keyStyle.setBorderLeft(BorderStyle.THIN);
	    keyStyle.setBorderTop(BorderStyle.THIN);
	    keyStyle.setBorderRight(BorderStyle.THIN);
	    keyStyle.setVerticalAlignment(VerticalAlignment.TOP);
	    Font keyFont = workbook.createFont();
	    keyFont.setFontHeightInPoints((short) 11);
	    keyStyle.setFont(keyFont);
	    keyStyle.setLocked(true);
	    cellStylesMap.put(STYLE_SHEET_KEY, keyStyle);
	    
	    // Sheet-Body style
	    CellStyle bodyStyle = workbook.createCellStyle();
	    bodyStyle.setBorderBottom(BorderStyle.THIN);
	    bodyStyle.setBorderLeft(BorderStyle.THIN);
	    bodyStyle.setBorderTop(BorderStyle.THIN);
	    bodyStyle.setBorderRight(BorderStyle.THIN);
	    bodyStyle.setAlignment(HorizontalAlignment.LEFT);
	    bodyStyle.setWrapText(true);
	    Font bodyFont = workbook.createFont();
	    bodyFont.setFontName("Courier New");
	    bodyFont.setFontHeightInPoints((short) 10);
	    bodyStyle.setFont(bodyFont);
	    bodyStyle.setLocked(false);
	    cellStylesMap.put(STYLE_SHEET_BODY, bodyStyle);
	    
	}
	
	/**
	 * Returns null for a name that prepareStyles has not registered.
	 */
	private CellStyle getCellStyle(String styleName) {
		return cellStylesMap.get(styleName);
	}
	
	/**
	 * Draws each character uniformly with SecureRandom from a 62-character set of A–Z, a–z and
	 * 0–9. A size of 10 gives a 10-character string, and a size of 0 gives an empty one.
	 */
	public String generateString(int size) {
	    String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	    int length = str.length();
	    SecureRandom random = new SecureRandom();
	    StringBuilder sb = new StringBuilder();
	    for (int i = 0; i < size; i++) {
	        sb.append(str.charAt(random.nextInt(length)));
	    }
	    return sb.toString();
	}
	
	private void addTranslationKey(Res.Id translation, Sheet sheet, Map<String, Integer> mapLangCol) {

		String key = translation.getValue();
		
		// Create row
		Row row = sheet.createRow(sheet.getLastRowNum() + 1);
		
		// Set key (col = 0)
		Cell keyCell = row.createCell(0);
		keyCell.setCellValue(key);
		keyCell.setCellStyle(getCellStyle(STYLE_SHEET_KEY));
		
		// Put value languages in columns
		for (Res.Id.Lang trans : translation.getLang()) {
			String lang = trans.getValueAttribute();
			String label = trans.getValue();
			Integer colIndex = mapLangCol.get(lang);
			// The first time a language is seen, a header column is created for it. Later keys
			// with the same language reuse that column.
			if(colIndex == null) {
				colIndex = createLangCol(sheet, lang, mapLangCol);
			}

			// Add lang
			Cell cell = row.createCell(colIndex);
			cell.setCellValue(label);
			cell.setCellStyle(getCellStyle(STYLE_SHEET_BODY));
			
		}
		
	}
	
	/**
	 * Uses the header row's getLastCellNum as the next free column. Since "Language" sits in
	 * column 0, the first language gets column 1 and the second gets column 2. The index is
	 * recorded in mapLangCol so addTranslationKey finds the column on later keys.
	 */
	private Integer createLangCol(Sheet sheet, String lang, Map<String, Integer> mapLangCol) {
		
		// Create a header column for a language not seen yet
		Row row = sheet.getRow(0);
		int colIndex = row.getLastCellNum();
		Cell cell = row.createCell(colIndex);
		cell.setCellValue(lang);
		cell.setCellStyle(getCellStyle(STYLE_SHEET_HEADER));
		
		// Add to map
		mapLangCol.put(lang, colIndex);
		
		return colIndex;
	}

}
