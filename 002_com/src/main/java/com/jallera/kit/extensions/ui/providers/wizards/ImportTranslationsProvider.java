/*
 * Runs a two-page wizard that imports translations from an uploaded Excel workbook into XML
 * resource files. The main page fills the yes/no and destination choice lists, defaults both
 * yes/no fields to true, and keeps an info field listing the chosen destination folder paths as
 * the selection changes. Showing the report page triggers the import. The MAIN sheet maps each
 * other sheet's name to an output file name, each listed sheet becomes a Res tree that JAXB writes
 * into every chosen folder, and the localization caches are optionally refreshed. All outcomes go
 * into a ReportCollector and are shown as a report.
 */
package com.jallera.kit.extensions.ui.providers.wizards;

import com.galtefen.vdoc.core.EJBConstants;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.providers.BaseWizardProvider;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StreamUtils;
import com.galtefen.vdocportal.translation.services.TranslationServiceAccess;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractWizard;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.runtime.Container;
import com.galtefen.vdp.ui.framework.widgets.CtlReport;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.utils.ReportCollector;
import com.galtefen.vdp.utils.parameters.TempUploadFile;
import com.jallera.kit.extensions.ui.providers.wizards.jaxb.Res;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ImportTranslationsProvider extends BaseWizardProvider {

	private static final Logger LOG = Logger.getLogger(ImportTranslationsProvider.class);
	/**
	 * These names must match the fields defined in the document returned by getDocument, since
	 * every read and write goes through getAbstractFieldByName.
	 */
	private static final String FIELD_FILE_UPLOAD = "fldFileUpload";
	private static final String FIELD_FOLDER_DESTINATION = "fldDestination";
	private static final String FIELD_FOLDER_DESTINATION_INFO = "fldDestinationInfo";
	private static final String FIELD_OVERWRITE = "fldOverwrite";
	private static final String FIELD_IMPORT_BTN = "fldImportBtn";
	private static final String FIELD_RELOAD_CACHE = "fldReloadCache";

	/**
	 * Option values stored in the destination field. Both destination switches match these exact
	 * strings, and they also serve as keys for the displayed labels.
	 */
	private static final String SOURCE_CUSTOM_HOME = "CUSTOM_HOME";
	private static final String SOURCE_CUSTOM_EAR = "CUSTOM_EAR";

	private static final String INTERNATIONALIZATION_FOLDER = "internationalization";
	private static final String CUSTOM_FOLDER = "custom";

	/**
	 * Only XLS selects the binary-format reader; any other extension, including XLSX, is read as
	 * an XSSF workbook.
	 */
	private static final String EXPORT_FORMAT_XLS = "XLS";
	private static final String EXPORT_FORMAT_XLSX = "XLSX";

	public ImportTranslationsProvider(final INavigateContext context,
			final AbstractDocument document, final CtlAbstractWizard abstractWizard) {
		super(context, document, abstractWizard);
	}

	@Override
	public void activate(final ISection section) {
		// Dispatches on the section name; sections with any other name get no setup.
		if ("mainPage".equals(section.getName())) {
			mainPage(section);
		} else if ("reportPage".equals(section.getName())) {
			reportPage(section);
		}
	}

	public void mainPage(final ISection section) {
		// The option lists are attached before the defaults are set, so the true values set below
		// correspond to the Yes options.
		fillReloadCacheField();
		fillOverwriteFilesField();
		fillImportDestinationTypeList();

		getDocument().getAbstractFieldByName(FIELD_RELOAD_CACHE).setValue(true);
		getDocument().getAbstractFieldByName(FIELD_OVERWRITE).setValue(true);

		// Each change of the destination selection rewrites the info field; a null selection
		// leaves the previous text in place.
		getDocument().getAbstractFieldByName(FIELD_FOLDER_DESTINATION).addChangeListener(new ChangeListener() {
			@Override
			public void onChange(ChangeEvent event) {
				AbstractField sourceField = (AbstractField) event.getSource();
				@SuppressWarnings("unchecked")
				final List<String> destination = (List<String>) sourceField.getValue();
				if (destination != null) {
					ImportTranslationsProvider.this.fillImportDestinationInfo(destination);
				}
			}
		});
	}

	public void reportPage(final ISection section) {
		// The import runs as soon as this section is activated, and the report shows the messages
		// collected during that single run.
		final ReportCollector reportCollector = new ReportCollector();
		reimportTranslations(reportCollector);

		final Container container = new Container();
		final CtlReport report = new CtlReport();
		report.addSuccessMessages(reportCollector.getSuccesses());
		report.addWarningMessages(reportCollector.getWarnings());
		report.addErrorMessages(reportCollector.getErrors());

		container.add(report);
		section.setContent(container);
	}

	private void fillReloadCacheField() {
		final AbstractField fldReloadCache = getDocument().getAbstractFieldByName(FIELD_RELOAD_CACHE);
		final Collection<Option> options = new java.util.ArrayList<Option>();

		// Boolean option values, which reimportTranslations casts back to Boolean when it reads
		// the selection.
		options.add(new Option(true, getStaticString("LG_TRANSLATIONS_YES")));
		options.add(new Option(false, getStaticString("LG_TRANSLATIONS_NO")));

		fldReloadCache.setList(options);
	}

	private void fillOverwriteFilesField() {
		final AbstractField fldOverwriteFiles = getDocument().getAbstractFieldByName(FIELD_OVERWRITE);
		final Collection<Option> options = new java.util.ArrayList<Option>();

		options.add(new Option(true, getStaticString("LG_TRANSLATIONS_YES")));
		options.add(new Option(false, getStaticString("LG_TRANSLATIONS_NO")));

		fldOverwriteFiles.setList(options);
	}

	private void fillImportDestinationTypeList() {
		final AbstractField fldDestinationType = getDocument().getAbstractFieldByName(FIELD_FOLDER_DESTINATION);
		final Collection<Option> options = new java.util.ArrayList<Option>();

		// Each option's label is looked up with the same constant that serves as its value.
		options.add(new Option(SOURCE_CUSTOM_HOME, getStaticString(SOURCE_CUSTOM_HOME)));
		options.add(new Option(SOURCE_CUSTOM_EAR, getStaticString(SOURCE_CUSTOM_EAR)));

		fldDestinationType.setList(options);
	}

	/**
	 * Builds one line per selected destination, in selection order, each ending in a newline;
	 * selecting both options yields two canonical paths on separate lines.
	 */
	private void fillImportDestinationInfo(final List<String> destinations) {
		String dest = "";

		for (String s : destinations) {
			String path = "";

			// For the web-storage destination an IOException from canonicalization propagates as
			// an SDKException, while for the home destination it is printed and that line is left
			// out.
			switch (s) {
			case SOURCE_CUSTOM_EAR:
				try {
					path = this.getEarCustomInternationalizationFolder().getCanonicalPath();
				} catch (IOException e) {
					throw new SDKException(e);
				}

				dest += path + "\n";
				break;
			case SOURCE_CUSTOM_HOME:
				try {
					path = this.getBaseCustomInternationalizationFolder().getCanonicalPath();
					dest += path + "\n";
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}

		// An empty selection yields an empty string here.
		getDocument().getAbstractFieldByName(FIELD_FOLDER_DESTINATION_INFO).setValue(dest);
	}

	private File getEarCustomInternationalizationFolder() {
		// Resolves to the web storage folder constant followed by custom/internationalization.
		final String xmlFolder = EJBConstants.WEB_STORAGE_FOLDER + File.separator + CUSTOM_FOLDER + File.separator + INTERNATIONALIZATION_FOLDER;
		final File f = new File(xmlFolder);
		// returned even if missing, so the import can create it
		return f;
	}

	private File getBaseCustomInternationalizationFolder() {
		// Resolves to a custom/internationalization folder beside the directory named by the
		// jboss.home.dir system property, one level above it.
		final String jbossHome = System.getProperty("jboss.home.dir");
		final File baseCustomFolder = new File(jbossHome + File.separator + ".." + File.separator + CUSTOM_FOLDER + File.separator + INTERNATIONALIZATION_FOLDER);
		// returned even if missing, so the import can create it
		return baseCustomFolder;
	}

	/**
	 * Compares canonical paths, so '..' segments and symbolic links are resolved first. For folder
	 * /x/custom/internationalization, the name ../a.xml canonicalizes to /x/custom/a.xml and
	 * fails; a name that resolves to the folder itself fails the equality check.
	 */
	private static boolean isInsideFolder(final File folder, final File file) throws IOException {
		final File canonicalFolder = folder.getCanonicalFile();
		final File canonicalFile = file.getCanonicalFile();
		return !canonicalFile.equals(canonicalFolder) && canonicalFile.toPath().startsWith(canonicalFolder.toPath());
	}

	private void reimportTranslations(final ReportCollector reportCollector) {
		// The Boolean casts unbox the field values; the upload field holds a list whose first
		// element is the uploaded file, and its original name is used only to pick the workbook
		// format.
		final boolean reloadCache = (Boolean) getDocument().getAbstractFieldByName(FIELD_RELOAD_CACHE).getValue();
		final boolean overwrite = (Boolean) getDocument().getAbstractFieldByName(FIELD_OVERWRITE).getValue();
		final List<String> destinations = (List<String>) getDocument().getAbstractFieldByName(FIELD_FOLDER_DESTINATION).getValue();
		final File importFile = ((TempUploadFile) ((List<?>) getDocument().getAbstractFieldByName(FIELD_FILE_UPLOAD).getValue()).get(0)).getFile();
		final String originalImportFileName = ((TempUploadFile) ((List<?>) getDocument().getAbstractFieldByName(FIELD_FILE_UPLOAD).getValue()).get(0)).getName();
		// Takes the text after the last dot, uppercased: 'labels.fr.xls' gives 'XLS'. A name
		// without a dot yields the whole name, which then selects the XSSF reader.
		final String fileExtension = originalImportFileName.substring(originalImportFileName.lastIndexOf(".") + 1).toUpperCase();
		Workbook workbook = null;
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(importFile);

			workbook = (fileExtension.equalsIgnoreCase(EXPORT_FORMAT_XLS)) ? 
					new HSSFWorkbook(fis) : new XSSFWorkbook(fis);

					// If MAIN is absent the import ends with one error and no completion message;
					// the finally block still closes the stream.
					Sheet mainSheet = workbook.getSheet("MAIN");
					if (mainSheet == null) {
						reportCollector.addError("Sheet MAIN not found");
						return;
					}
					Sheet currentSheet;
					Row currentRow;

					HashMap<String, String> fileSheetMap = new HashMap<String, String>();
					// Row 0 of MAIN is a header. Each later row maps column A (sheet name) to
					// column B (output file name); rows missing either cell are skipped, and a
					// repeated sheet name keeps the last file name.
					for (int i = 1; i <= mainSheet.getLastRowNum(); i++) {
						currentRow = mainSheet.getRow(i);
						if (currentRow == null || currentRow.getCell(0) == null || currentRow.getCell(1) == null) {
							continue;
						}

						String tabName = currentRow.getCell(0).getStringCellValue();
						String fileName = currentRow.getCell(1).getStringCellValue();

						fileSheetMap.put(tabName, fileName);
					}

					// Sheet index 0 is not processed; every other sheet must be listed in MAIN, or
					// it is reported and skipped.
					for (int i = 1; i < workbook.getNumberOfSheets(); i++) {
						final Res res = new Res();
						currentSheet = workbook.getSheetAt(i);

						String sheetName = currentSheet.getSheetName();
						String fileName = fileSheetMap.get(sheetName);
						if (fileName == null) {
							reportCollector.addError("Sheet not listed in MAIN: " + sheetName);
							continue;
						}

						// берем первую только строку в таблице - в ней будут символы языков
						currentRow = currentSheet.getRow(0);

						// Column 0 holds keys, so language codes come from header cells 1 to
						// getLastCellNum() - 1. getLastCellNum is one past the last cell, so a
						// header key|en|fr gives {1=en, 2=fr}.
						Map<Integer, String> langMap = new HashMap<Integer, String>();
						for (int j = 1; j < currentRow.getLastCellNum(); j++) {
							langMap.put(j, currentRow.getCell(j).getStringCellValue());
						}


						// Each data row becomes one Id whose value is the key in column 0.
						for (int j = 1; j <= currentSheet.getLastRowNum(); j++) {
							currentRow = currentSheet.getRow(j);
							final String key = currentRow.getCell(0).getStringCellValue();
							// значение
							final Res.Id id = new Res.Id();
							id.setValue(key);

							// Each non-empty language column becomes a lang entry tagged with that
							// column's header code and flag "1".
							for (int k = 1; k < currentRow.getLastCellNum(); k++) {
								final Cell cell = currentRow.getCell(k);
								if (cell == null) {
									continue;
								}
								final Res.Id.Lang lang = new Res.Id.Lang();
								lang.setValueAttribute(langMap.get(k));
								// DataFormatter renders the cell as it is displayed, so numeric or
								// date cells become text instead of failing as a string read
								// would.
								lang.setValue(new DataFormatter().formatCellValue(cell));
								lang.setFlag("1");

								id.getLang().add(lang);
							}

							res.getId().add(id);
						}

						// A new JAXB context and marshaller are built for each sheet, and the same
						// Res tree is then written once per destination.
						JAXBContext context = JAXBContext.newInstance(Res.class);
						Marshaller m = context.createMarshaller();
						m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

						for (final String s : destinations) {
							File destFolder = null;

							switch (s) {
							case SOURCE_CUSTOM_EAR:
								destFolder = getEarCustomInternationalizationFolder();
								break;
							case SOURCE_CUSTOM_HOME:
								destFolder = getBaseCustomInternationalizationFolder();
								break;
							}

							if (!destFolder.exists() || !destFolder.isDirectory()) {
								destFolder.mkdirs();
							}

							File destFile = new File(destFolder.getAbsolutePath() + File.separatorChar + fileName);

							// The file name comes from the workbook, so it must stay inside the
							// destination folder; a failure skips only this destination.
							if (!isInsideFolder(destFolder, destFile)) {
								reportCollector.addError("Invalid file name: " + fileName);
								continue;
							}

							// With overwrite on, an existing file is deleted and rewritten. With
							// it off, an existing file is left untouched and nothing is reported
							// for it.
							if (destFile.exists() && overwrite) {
								destFile.delete();
							}

							if (!destFile.exists()) {
								m.marshal(res, destFile);
							}
						}
					}

					// The cache refresh runs once, after all sheets; a failure here is reported,
					// but the completion message is still added.
					if (reloadCache) {
						try {
							LocalizationMap.refresh();
							TranslationServiceAccess.refresh();
						} catch (Exception e) {
							reportCollector.addError(e.getMessage());
						}
					}

		} catch (IOException | JAXBException e) {
			reportCollector.addError(e.getMessage());
			return;
		} finally {
			StreamUtils.CloseSafe(fis);
		}

		reportCollector.addInfo(getStaticString("LG_TRANSLATIONS_CONFIRM_TERMINATED"));
	}
}
