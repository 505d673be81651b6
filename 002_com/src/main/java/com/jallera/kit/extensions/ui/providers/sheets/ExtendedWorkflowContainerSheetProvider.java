/*
 * Extends a workflow container sheet in three ways. It shows the container's protocol URI on the
 * properties page. It offers an Excel download of the container's documents on the "data" page. It
 * reads an uploaded Excel file before the base save. The download renderer picks the ALLDOCS view,
 * or MYDOCS when that is missing. It builds one column list that merges the properties of every
 * workflow in the container, then pages through the view ten rows at a time into an .xlsx
 * attachment. The data section is wired once per provider instance, guarded by the
 * dataSectionActivated flag.
 */
package com.jallera.kit.extensions.ui.providers.sheets;

import com.galtefen.studio.providers.WorkflowContainerSheetProvider;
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
import com.galtefen.vdp.workflow.domain.Workflow;
import com.jallera.engineering.imports.exports.api.ExcelExportReader;
import com.jallera.engineering.imports.exports.api.beans.excel.Sheet;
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

public class ExtendedWorkflowContainerSheetProvider extends WorkflowContainerSheetProvider {
    public ExtendedWorkflowContainerSheetProvider(INavigateContext navigateContext, AbstractDocument document, CtlAbstractSheet sheet) {
        super(navigateContext, document, sheet);
    }

    /**
     * Set on the first activation of the "data" section so the export button is built only once;
     * later activations of that section do nothing.
     */
    protected boolean dataSectionActivated = false;

    @Override
    public void activate(ISection section) {
	    // The identifier field is inserted after "fldName" before the base activation runs. A
	    // missing subsection or entry returns early, which also skips the base activation for this
	    // section.
	    if (section.getName().equals("properties")) {
		    CtlSubSection subSection = section.getSubSectionByName("properties");
		    if (subSection == null) {
			    return;
		    }

		    CtlSection.Entry nameEntry = subSection.getEntryByName("fldName");
		    if (nameEntry == null) {
			    return;
		    }

		    AbstractField field = VDocUIHelper.createFieldAfter("fldId",
		                                                        new CtlLocalizedText("LG_ID"),
		                                                        TextComponent.class.getName(),
		                                                        null,
		                                                        getDocument(),
		                                                        subSection,
		                                                        nameEntry);

		    if ((field != null) && (field.getDefaultWidget() != null)) {
			    ((TextComponent) field.getDefaultWidget()).setContent(workflowContainer.getProtocolURI(true));
		    }

		    super.activate(section);
	    } else if (section.getName().equals("data")) {
		    activateDataSection(section);
	    } else {
		    super.activate(section);
	    }
    }


	private void activateDataSection(final ISection section) {
		if (!dataSectionActivated) {
			dataSectionActivated = true;

			String fileName = workflowContainer.getProject().getName() + "-" + workflowContainer.getName();

			CtlButton excelExportButton = new CtlButton("excelExportButton",
					new CtlLocalizedText("LG_EXCEL_EXPORT"));
			excelExportButton.setTarget("_blank");
			excelExportButton.setCustomRenderer(new IRenderer() {

				public void doRender(IExecutionContext ec) throws IOException {
					OutputStream output = null;
					try {
						// When the date-format key is unset, the renderer returns before writing
						// anything to the response.
						String format = ConfigurationHelper.getString("vdp.default.xls.date.format");
						if (format == null) {
							return;
						}

						ec.getResponse().setContentType("application/octet-stream");
						ec.getResponse().setHeader("Content-Disposition", "attachment; filename=\"" + fileName + ".xlsx\";");

						output = ec.getResponse().getOutputStream();

						IWorkflowModule workflowMgr = Modules.getWorkflowModule();
						// Falls back to MYDOCS when ALLDOCS is absent. If neither view exists, the
						// null view fails on the next line, and that failure is logged and
						// rendered by the Throwable handler.
						IView view = workflowMgr.getView(workflowMgr.getSysadminContext(), workflowContainer,
								"ALLDOCS");
						if (view == null) {
							view = workflowMgr.getView(workflowMgr.getSysadminContext(), workflowContainer,
									"MYDOCS");
						}
						IViewController viewController = ViewUtils.getViewControllerByProtocolUri(view.getProtocolURI());

						// The columns are the union of the properties of every workflow's resource
						// definition, deduplicated with contains and kept in first-seen order. For
						// example, a workflow with [title, amount] and another with [amount,
						// owner] give [title, amount, owner].
						Collection<Workflow> workflows = CollectionUtils.cast(workflowMgr.getWorkflows(workflowMgr.getSysadminContext(), workflowContainer), Workflow.class);
						Collection<IProperty> properties = new ArrayList<>();
						for (Workflow workflow: workflows) {
							 for (IProperty property: workflow.getResourceDefinition().getProperties()) {
								 if (!properties.contains(property))
								 properties.add(property);
							 }
						}

						try (ExcelWriter excelWriter = new ExcelWriter(output, properties, Boolean.FALSE)) {
							Collection<IResource> resources;
							int start = 0;
							int count = 10;
							// Pages of ten rows: start goes 0, 10, 20 and so on, and the loop
							// stops at the first page shorter than ten. If the total is an exact
							// multiple of ten, the last call returns an empty page.
							do {
								viewController.setStart(start);
								viewController.setCount(count);
								resources = viewController.evaluate(workflowContainer);

								for (IResource resource : resources) {
									excelWriter.addLine(resource);
								}

								start += count;
							} while (resources.size() >= count);
						} finally {
							// Closes the response stream after the writer is closed, including
							// when writing fails.
							StreamUtils.CloseSafe(output);
						}
					} catch (IOException ex) {
						// I/O errors whose text contains "ClientAbortException" are dropped
						// silently; every other failure is logged and shown as an error page.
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

			// Without a "fldExportExcel" entry the button is never shown; otherwise it replaces
			// the entry's widgets, and the entry is hidden in read-only mode.
			CtlSection.Entry exportDataEntry = section.getEntryByName("fldExportExcel");
			if (exportDataEntry != null) {
				exportDataEntry.getWidgets().clear();
				exportDataEntry.getWidgets().add(excelExportButton);

				exportDataEntry.setHidden(document.isReadOnlyMode());
			}
		}
	}

	/**
	 * The import runs only when "fldImportExcel" has changed, and that field must exist on the
	 * document.
	 */
	@Override
	public boolean save() {
		AbstractField field = document.getAbstractFieldByName("fldImportExcel");
		if (field.hasChanged()) {
			@SuppressWarnings("unchecked")
			ArrayList<TempUploadFile> files = (ArrayList<TempUploadFile>) field.getValue();

			// Exactly one uploaded file is read; no file or several files skip straight to the
			// base save.
			if (files.size() == 1) {
				TempUploadFile tempUploadFile = files.get(0);
				File file = tempUploadFile.getFile();

				try (ExcelExportReader reader = ExportReaderFactory.createInstance(file,
				                                                                   new ExcelExportReaderConfiguration())) {
					try (ExcelReader excelParser = new ExcelReader((Set<String>) null)) {
						Set<Sheet> sheets = reader.getSheets();
						for (Sheet sheet : sheets) {
							// The parser's working sheet is set to each sheet's name just before
							// the reader parses that sheet, so the two always refer to the same
							// sheet.
							excelParser.setWorkingSheet(sheet.getName());
							reader.parseSheet(sheet.getName(), excelParser);
						}
					}
				} catch (Throwable e) {
					// A false result from the navigator's error handling aborts the save;
					// otherwise the base save proceeds.
					if (!getNavigator().processErrors(e, getStaticString("LG_ERROROCCURED"), true)) {
						return false;
					}
				}

			}
		}

		return super.save();
	}
}
