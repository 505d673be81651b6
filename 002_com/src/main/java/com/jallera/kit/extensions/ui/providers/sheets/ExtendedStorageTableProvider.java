/*
 * Extends a storage table sheet so that its "data" section gets an Excel download of the table's
 * rows, and so that its save step reads an uploaded Excel file before the base save runs. The
 * download renderer pages through the table's DEFAULT view ten rows at a time and streams each row
 * into an .xlsx attachment. The data section is wired once per provider instance, guarded by the
 * dataSectionActivated flag. readyState adds an identifier field to the properties page after the
 * base class has prepared the sheet.
 */
package com.jallera.kit.extensions.ui.providers.sheets;

import com.galtefen.studio.providers.resourcedefinitions.StorageTableProvider;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.CtlSubSection;
import com.galtefen.vdp.ui.framework.widgets.components.sys.texts.TextComponent;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.StreamUtils;
import com.galtefen.vdp.utils.VDocUIHelper;
import com.galtefen.vdp.utils.parameters.TempUploadFile;
import com.jallera.engineering.imports.exports.api.ExcelExportReader;
import com.jallera.engineering.imports.exports.api.factory.ExportReaderFactory;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportReaderConfiguration;
import com.jallera.kit.io.ExcelReader;
import com.jallera.kit.io.ExcelWriter;
import com.jallera.kit.utils.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class ExtendedStorageTableProvider extends StorageTableProvider {

	public ExtendedStorageTableProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet abstractSheet) {
		super(context, document, abstractSheet);
	}

	/**
	 * Set on the first activation of the "data" section, so the export button is built and placed
	 * only once per provider instance; later activations of that section do nothing.
	 */
	protected boolean dataSectionActivated = false;

	/**
	 * The "data" section goes to the custom wiring and never reaches the base activate; every
	 * other section is handled by the base class alone.
	 */
	@Override
	public void activate(ISection section) {
		if (section.getName().equals("data")) {
			activateDataSection(section);
		} else {
			super.activate(section);
		}
	}

	private void activateDataSection(final ISection section) {
		if (!dataSectionActivated) {
			dataSectionActivated = true;

			// The download name is "<project>-<table>.xlsx"; the extension is appended in the
			// header below.
			String fileName = resourceDefinition.getProject().getName() + "-" + resourceDefinition.getName();

			CtlButton excelExportButton = new CtlButton("excelExportButton",
					new CtlLocalizedText("LG_EXCEL_EXPORT"));
			excelExportButton.setTarget("_blank");
			excelExportButton.setCustomRenderer(new IRenderer() {

				public void doRender(IExecutionContext ec) throws IOException {
					OutputStream output = null;
					try {
						// The configured date format is only checked for presence: when the key is
						// unset, the renderer returns before touching the response, so nothing is
						// written.
						String format = ConfigurationHelper.getString("vdp.default.xls.date.format");
						if (format == null) {
							return;
						}

						ec.getResponse().setContentType("application/octet-stream");
						ec.getResponse().setHeader("Content-Disposition", "attachment; filename=\"" + fileName + ".xlsx\";");

						output = ec.getResponse().getOutputStream();

						IWorkflowModule workflowMgr = Modules.getWorkflowModule();
						IView view = workflowMgr.getView(workflowMgr.getSysadminContext(), resourceDefinition,
								"DEFAULT");
						IViewController viewController = ViewUtils.getViewControllerByProtocolUri(view.getProtocolURI());

						Collection<IProperty> properties = CollectionUtils.cast(resourceDefinition.getProperties(),
								IProperty.class);

						try (ExcelWriter excelWriter = new ExcelWriter(output, properties, Boolean.FALSE)) {
							Collection<IResource> resources;
							// The start of the window advances by count after each page. With 23
							// rows the view is evaluated at start 0, 10 and 20, which return 10,
							// 10 and 3 rows, and the short page ends the loop. With exactly 20
							// rows, a third call at start 20 returns an empty page and ends it.
							int start = 0;
							int count = 10;
							do {
								viewController.setStart(start);
								viewController.setCount(count);
								resources = viewController.evaluate(resourceDefinition);

								for (IResource resource : resources) {
									excelWriter.addLine(resource);
								}

								start += count;
							} while (resources.size() >= count);
						} finally {
							// Runs after try-with-resources has closed the writer, so the response
							// stream is closed last even when writing fails.
							StreamUtils.CloseSafe(output);
						}
					} catch (IOException ex) {
						// I/O errors whose text contains "ClientAbortException" are dropped with
						// no log and no error page; all other failures are logged and rendered.
						if (!ex.toString().contains("ClientAbortException")) {
							Component.LOGGER.error(ex);
							Navigator.getNavigator().doRenderError(ec, ex);
						}
					} catch (Throwable ex) {
						Component.LOGGER.error(ex);
						Navigator.getNavigator().doRenderError(ec, ex);
					}
				}
			});

			// Without a "fldExportExcel" entry the button is built but never shown; otherwise it
			// replaces the entry's widgets, and the entry is hidden in read-only mode.
			CtlSection.Entry exportDataEntry = section.getEntryByName("fldExportExcel");
			if (exportDataEntry != null) {
				exportDataEntry.getWidgets().clear();
				exportDataEntry.getWidgets().add(excelExportButton);

				exportDataEntry.setHidden(document.isReadOnlyMode());
			}
		}
	}

	@Override
	public boolean save() {

		AbstractField field = document.getAbstractFieldByName("fldImportExcel");
		if (field.hasChanged()) {
			@SuppressWarnings("unchecked")
			ArrayList<TempUploadFile> files = (ArrayList<TempUploadFile>) field.getValue();

			// Only a single uploaded file is processed; an empty list or several files skip the
			// import and go straight to the base save.
			if (files.size() == 1) {
				TempUploadFile tempUploadFile = files.get(0);
				File file = tempUploadFile.getFile();

				try (ExcelExportReader reader = ExportReaderFactory.createInstance(file,
						new ExcelExportReaderConfiguration())) {
					try (ExcelReader excelParser = new ExcelReader((Set<String>) null)) {
						Set<String> sheetsName = reader.getSheetsName();
						for (String sheetName : sheetsName) {
							reader.parseSheet(sheetName, excelParser);
						}
					}
				} catch (Throwable e) {
					// If the navigator's error handling returns false, the save is abandoned and
					// false is returned; otherwise the base save still runs.
					if (!getNavigator().processErrors(e, getStaticString("LG_ERROROCCURED"), true)) {
						return false;
					}
				}

			}
		}

		return super.save();
	}

	@Override
	public void readyState() {
		super.readyState();
		ISection section = getSheet().getPage("properties");
		if (section == null)
			return;
		CtlSubSection subSection = section.getSubSectionByName("properties");
		if (subSection == null)
			return;
		CtlSection.Entry nameEntry = subSection.getEntryByName("fldSystemName");
		if (nameEntry == null)
			return;
		// Inserts a text field "fldId" right after "fldSystemName", holding the definition's
		// protocol URI. Each missing page, subsection or entry above stops this step quietly.
		AbstractField field = VDocUIHelper.createFieldAfter("fldId", new CtlLocalizedText("LG_ID"),
				TextComponent.class.getName(), null, getDocument(), subSection, nameEntry);
		if ((field != null) && (field.getDefaultWidget() != null)) {
			if (resourceDefinition != null) {
				((TextComponent) field.getDefaultWidget()).setContent(resourceDefinition.getProtocolURI(true));
			}
		}
	}
}
