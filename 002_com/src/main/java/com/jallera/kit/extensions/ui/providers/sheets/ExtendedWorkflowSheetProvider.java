/*
 * Customizes a workflow's editing sheet. Activating the "data" section installs a button that
 * streams the workflow's documents as an xlsx download. Activating "properties" adds an id field
 * showing the protocol URI, and for workflows named in a catalog configuration key it also adds an
 * XML editor for the resource definition's reference document. validate checks that the editor
 * holds parseable XML. save writes the editor content back through reflection, imports an uploaded
 * Excel file, then delegates to the superclass. The flag set while activating properties is what
 * lets save write the reference document, so that activation must happen first.
 */
package com.jallera.kit.extensions.ui.providers.sheets;

import com.galtefen.commons.xml.DomReader;
import com.galtefen.commons.xml.DomWriter;
import com.galtefen.studio.providers.workflows.WorkflowSheetProvider;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.core.helpers.FormulaFunctionHelper;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.HTMLUtils;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.document.fields.ScriptEditorField;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.components.sys.texts.TextComponent;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.StreamUtils;
import com.galtefen.vdp.utils.VDocUIHelper;
import com.galtefen.vdp.utils.parameters.TempUploadFile;
import com.jallera.engineering.imports.exports.api.ExcelExportReader;
import com.jallera.engineering.imports.exports.api.beans.excel.Sheet;
import com.jallera.engineering.imports.exports.api.factory.ExportReaderFactory;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportReaderConfiguration;
import com.jallera.kit.io.ExcelReader;
import com.jallera.kit.io.ExcelWriter;
import com.jallera.kit.utils.ConfigurationUtils;
import com.jallera.kit.utils.ReflectUtils;
import com.jallera.kit.utils.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Add a button to export to excel
 * Replace workflow field by uri in properties page.
 */
public class ExtendedWorkflowSheetProvider extends WorkflowSheetProvider
{
    /**
     * Start of the configuration key built in activate; the catalog name and a fixed suffix are
     * appended to it.
     */
    public static final String RESOURCE_DEFINITION_BEHAVIOR_PREFIX = "vdoc.kit.behaviors.";
    public static final String FIELD_REFERENCE_DEFINITION = "fldReferenceDefinition";
    
	
	/**
	 * Set only when the properties section is activated for a listed workflow; save reads it to
	 * decide whether to persist the reference editor.
	 */
	boolean displayReferenceDefinition = false;
	/**
	 * Makes activateDataSection build and install the export button only once per provider, even
	 * if the section is activated again.
	 */
	protected boolean dataSectionActivated = false;
	
    public ExtendedWorkflowSheetProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet abstractSheet)
    {
        super(context, document, abstractSheet);
    }

    @Override
    public void activate(ISection section)
    {
        // The data section never reaches super.activate; only this class's button setup runs for
        // it.
        if (section.getName().equals("data"))
        {
            activateDataSection(section);
        }
        else if ("properties".equals(section.getName()))
        {
            // The superclass activation runs before the entries fldName, fldChrono and others are
            // looked up below.
            super.activate(section);
            // For a catalog named "Sales" this gives
            // "vdoc.kit.behaviors.Sales.workflows.display.referenceDefinition".
            String workflowsConfigurationKey = RESOURCE_DEFINITION_BEHAVIOR_PREFIX + this.workflow.getCatalog().getName() + ".workflows.display.referenceDefinition";
            String workflowValues = ConfigurationUtils.getStringUserProperty(this.workflow.getCatalog().getConfiguration(), workflowsConfigurationKey, "");
            CtlSection.Entry nameEntry = section.getEntryByName("fldName");
            // Both added fields are anchored after the name entry, so without it neither the id
            // field nor the editor is added.
            if(nameEntry == null) {
	            return;
            }
            // The value is a semicolon list of workflow names, such as "Order;Invoice". An unset
            // value splits to a single empty string, so only the contains check decides.
            List<String> listWorkflows = Arrays.asList(workflowValues.split(";"));
            if(CollectionUtils.isNotEmpty(listWorkflows) && listWorkflows.contains(this.workflow.getName())){
                displayReferenceDefinition = true;
                CtlSection.Entry chrono = section.getEntryByName("fldChrono"); 
                if(chrono != null){
                	chrono.setHidden(true); 
                }
                CtlSection.Entry nextChrono = section.getEntryByName("fldNextChrono"); 
                if(nextChrono != null) {            	
                	nextChrono.setHidden(true); 
                }
                CtlSection.Entry newChrono = section.getEntryByName("fldNewChrono"); 
                if(newChrono != null) {
                	newChrono.setHidden(true); 
                }
            	
            	Map<String, String> paramters = new HashMap<String, String>(); 
				paramters.put("type", "xml"); 
            	// The field is created as a script editor in xml mode and placed after the name
            	// entry.
            	AbstractField field = VDocUIHelper.createFieldAfter(FIELD_REFERENCE_DEFINITION, new CtlLocalizedText("LG_REFERENCE"), ScriptEditorField.class.getName(), paramters, this.getDocument(), section, nameEntry);
            	if(field != null && field.getDefaultWidget() != null) {
                    ((ScriptEditorField)field.getDefaultWidget()).setType("xml");
                    String reference = "";
                    try {
                    	// If serialization fails, the error is reported and the editor still
                    	// appears, showing an empty string.
                    	reference = DomWriter.stdWriteToString(this.workflow.getResourceDefinition().getReferenceDocument(), true);
					} catch (IOException e) {
						Navigator.getNavigator().processErrors(e);
					}
                    ((ScriptEditorField)field.getDefaultWidget()).setLabel(getLocalizedReference(reference));
            	}
            	
            	field = VDocUIHelper.createFieldAfter("fldId", new CtlLocalizedText("LG_ID"), TextComponent.class.getName(), null, getDocument(), section, nameEntry);
            	if(field != null && field.getDefaultWidget() != null) {
                    ((TextComponent)field.getDefaultWidget()).setContent(workflow.getProtocolURI(true));
            	}
            	
            	CtlSection.Entry referenceDefinition = section.getEntryByName(FIELD_REFERENCE_DEFINITION);
            	if(referenceDefinition == null) {
	            	return;
            	}
            	
            }
            else {
            	// Workflows not in the configured list get only the id field.
            	AbstractField field = VDocUIHelper.createFieldAfter("fldId", new CtlLocalizedText("LG_ID"), TextComponent.class.getName(), null, getDocument(), section, nameEntry);
            	if(field != null && field.getDefaultWidget() != null) {
                    ((TextComponent)field.getDefaultWidget()).setContent(workflow.getProtocolURI(true));
            	}
            }
        }
        else
        {
            super.activate(section);
        }
    }

    private void activateDataSection(ISection section)
    {
        if(!this.dataSectionActivated)
        {
            // The flag is set before any widget is built, so a failure below is not retried on the
            // next activation.
            this.dataSectionActivated = true;
        	
        	// For project "Crm" and workflow "Ticket" the download is named "Crm-Ticket.xlsx".
        	final String fileName = this.workflow.getCatalog().getProject().getName()+ "-" + this.workflow.getName();

            CtlButton excelExportButton = new CtlButton("excelExportButton", new CtlLocalizedText("LG_EXCEL_EXPORT"));
            excelExportButton.setTarget("_blank");
    		excelExportButton.setCustomRenderer(
    			new IRenderer()
    			{
    				public void doRender(IExecutionContext ec) throws IOException
    				{
    			        OutputStream output = null;
    					
    					try
    					{
    						// When no date format is configured, rendering returns before any
    						// header is set or any byte is written.
    						String format = ConfigurationHelper.getString("vdp.default.xls.date.format");
    						if (format == null)
    						{
    							return;
    						}

    						// Headers are set before the output stream is obtained, so the browser
    						// treats the response as an attachment.
    						ec.getResponse().setContentType("application/octet-stream");
    						ec.getResponse().setHeader("Content-Disposition", "attachment; filename=\"" + fileName + ".xlsx\";");
    						output = ec.getResponse().getOutputStream();

							IWorkflowModule workflowModule = Modules.getWorkflowModule();
							// The sysadmin context's ALLDOCS view is tried first; MYDOCS is used
							// only when ALLDOCS is not found.
							IView view = workflowModule.getView(workflowModule.getSysadminContext(),workflow.getWorkflowContainer(), "ALLDOCS");
							if(view == null)
								view = workflowModule.getView(workflowModule.getSysadminContext(),workflow.getWorkflowContainer(), "MYDOCS");
						
							IViewController viewController = ViewUtils.getViewControllerByProtocolUri(view.getProtocolURI());
							Collection<IProperty> properties = CollectionUtils.cast(workflow.getResourceDefinition().getProperties(), IProperty.class);
							
							// Read the view page by page and write each resource as a line
							int start = 0;
							// Page size. Paging stops at the first page shorter than this: 25
							// documents are read as 10, 10 and 5, while 20 need a third, empty
							// read.
							int count = 10;
							Collection<IResource> resources = null;	
							// The writer is closed by try-with-resources before the finally block
							// closes the response stream.
							try (ExcelWriter excelWriter = new ExcelWriter(output, properties, Boolean.FALSE)) {
								do {
									viewController.setStart(start);
									viewController.setCount(count);
									resources = viewController.evaluate(workflow);
			                        for (IResource resource : resources) {
			                        	excelWriter.addLine(resource);
			                        }
			                        start+= count;
				                 } while (resources.size() >= count);
							} finally {
								StreamUtils.CloseSafe(output);
							}
                        } catch (IOException e) {
							// An abort caused by the client cancelling the download is recognised
							// by its text and ignored. Any other I/O error is logged and rendered.
							if (!e.toString().contains("ClientAbortException"))
							{
								Component.LOGGER.error(e);
								Navigator.getNavigator().doRenderError(ec, e);
							}
						}
						catch (Throwable e)
						{
							Component.LOGGER.error(e);
							Navigator.getNavigator().doRenderError(ec, e);
						}
    				}
    			}
    		);        	

            // Any widgets already in the export entry are replaced by the button, and the entry is
            // hidden in read-only mode.
            CtlSection.Entry exportDataEntry = section.getEntryByName("fldExportExcel");
    		if (exportDataEntry != null) {
    			exportDataEntry.getWidgets().clear();
    			exportDataEntry.getWidgets().add(excelExportButton);
    			exportDataEntry.setHidden(document.isReadOnlyMode());
    		}
        }
    }
    
	@Override
	public boolean validate(boolean checkMandatory) {
		
		// An empty editor skips the XML check. A parse failure shows an alert with the
		// JavaScript-escaped message and returns false without calling the superclass validation.
		AbstractField field = this.getDocument().getAbstractFieldByName("fldReferenceDefinition");
		if(field != null && StringUtils.isNotEmpty((String)field.getValue())) {
			try {
				DomReader.stdRead((String)field.getValue());
			} catch(Exception e) {
				this.getRootNavigator().showAlertBox(getStaticString("LG_XML_DOC_NOT_VALID") + " : " + HTMLUtils.getJSString(e.getMessage())); 
				return false;
			}
		}
		return super.validate(checkMandatory);
	}

	@Override
	public boolean save() {

		if(displayReferenceDefinition) {
			AbstractField referenceDefinition = this.getDocument().getAbstractFieldByName(FIELD_REFERENCE_DEFINITION);
			if(referenceDefinition != null && referenceDefinition.hasChanged()) {
				// The setter is looked up by reflection on ResourceDefinition. When it is not
				// found, the edited reference is not written and no error is raised.
				Method method = ReflectUtils.findMethod(ResourceDefinition.class, "setReferenceDef");
				try {
					if(method != null) {
						// Localized formulas are turned back into system form and stored as UTF-8
						// bytes before the definition is saved. A failure is reported and saving
						// continues.
						method.invoke(this.workflow.getResourceDefinition(), getSystemReference((String)referenceDefinition.getValue()).getBytes(StandardCharsets.UTF_8));
						this.workflow.getResourceDefinition().save();
					}
				} catch (Exception e) {
					Navigator.getNavigator().processErrors(e);
				}
				
			}
		}
		AbstractField field = this.document.getAbstractFieldByName("fldImportExcel");
		
		// The import runs only when the upload field changed and holds exactly one file; zero or
		// several files skip it.
		if(field.hasChanged()) {
			
			ArrayList<TempUploadFile> files = (ArrayList<TempUploadFile>) field.getValue();
			if( files.size() == 1) {
				
				TempUploadFile tempUploadFile = files.get(0);
				File file = tempUploadFile.getFile();
				// The reader and the ExcelReader are both closed after parsing. Each sheet is made
				// the working sheet before it is parsed into the ExcelReader.
				try( ExcelExportReader reader = ExportReaderFactory.createInstance(file, new ExcelExportReaderConfiguration()) ) {
					try( ExcelReader excelReader = new ExcelReader((Set)null) ) {
						Set<Sheet> sheets = reader.getSheets();
						for (Sheet sheet : sheets) {
							excelReader.setWorkingSheet(sheet.getName());
							reader.parseSheet(sheet.getName(), excelReader);
						}						
					}
				}
				catch (Throwable e)
				{
					// When error processing returns false, save stops here and the superclass save
					// is skipped. Otherwise it falls through to super.save.
					if (!getNavigator().processErrors(e, getStaticString("LG_ERROROCCURED"), true))
					{
						return false;
					}
				}
			}
		}
        return super.save();
	}
	
	
    /**
     * Replaces the system formulas of the reference document with their localized form.
     */
    private String getLocalizedReference(String reference) {
    	String ret = reference;
    	// Each match spans from the formula=" marker to the next quote, both included. The
    	// substring below strips the 9-character prefix and the trailing quote, so
    	// formula="SUM(a)" yields SUM(a).
    	Collection<String> expressions = StringUtils.findNoRegEx(reference, "formula=\"", "\"");
    	for (String expression : expressions) {
			String localizedFormula = FormulaFunctionHelper.getLocalizedFormula(expression.substring("formula=\"".length(), expression.length()-1), getLanguage());
			// Every occurrence of the same exact attribute text is replaced at once, so a formula
			// repeated in the document is localized in one pass.
			ret = StringUtils.replaceAll(ret, expression, "formula=\"" + localizedFormula + "\""); 
		}
		return ret;
	}

	/**
     * Replaces the localized formulas of the reference document with their system form.
     */
    private String getSystemReference(String reference) {
    	String ret = reference;
    	Collection<String> expressions = StringUtils.findNoRegEx(reference, "formula=\"", "\"");
    	for (String expression : expressions) {
			// This is the reverse of getLocalizedReference, using the same matching and stripping,
			// so text shown in the editor can be stored in system form by save.
			String systemFormula = FormulaFunctionHelper.getSystemFormula(expression.substring("formula=\"".length(), expression.length()-1), getLanguage());
			ret = StringUtils.replaceAll(ret, expression, "formula=\"" + systemFormula + "\"");
		}
		return ret;
	}
}
