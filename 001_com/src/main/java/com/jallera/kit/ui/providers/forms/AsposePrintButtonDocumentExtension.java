/*
 * Replaces the built-in print button of a document form with one that prints through the print
 * model linked to the document's workflow instance. onAfterLoad, which is skipped on mobile, looks
 * up that link for the current language, hides the built-in button and adds a new button plus a
 * JavaScriptEndPoint named VDOCKITPRINT. A click on the new button only queues a script call to
 * that end point with the event "print". The end point then calls back processEvent, which saves
 * the document when its mode requires it, generates the file and stores the output file name in
 * the session under the generated file's name. Finally it returns script that opens the download
 * URL carrying that name as its guid.
 */
package com.jallera.kit.ui.providers.forms;

import com.galtefen.vdoc.sdk.document.extensions.BaseDocumentExtension;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IStorageResourceDefinition;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractDocument;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.jallera.kit.structs.PrintModelLink;
import com.jallera.kit.utils.AsposePrinterUtils;
import com.jallera.kit.utils.ConfigurationUtils;
import com.jallera.kit.utils.JavaScriptUtils;
import com.jallera.kit.utils.storage.PrintModelLinkTableUtils;
import com.jallera.ui.utils.AjaxCallableUtils;
import com.jallera.ui.widgets.JavaScriptEndPoint;

import java.io.File;

import org.codehaus.jettison.json.JSONObject;

public class AsposePrintButtonDocumentExtension extends BaseDocumentExtension implements JavaScriptEndPoint.Callback  {
	
	/**
	 * Prefix for the catalog configuration keys of the print behavior; for example, the button
	 * label key is "vdoc.kit.behaviors.print.button.label".
	 */
	public static final String PRINT_BEHAVIOR_PREFIX = "vdoc.kit.behaviors.print.";
	
	private static final Logger LOG = Logger.getLogger(AsposePrintButtonDocumentExtension.class);
    
	/**
	 * Shared by the end point and the script built on click; the two must match for the "print"
	 * event to reach processEvent.
	 */
	private static final String TARGET_NAME = "VDOCKITPRINT";
	
    /**
     * Set in onAfterLoad and used there only; processEvent looks up its own print model link.
     */
    protected PrintModelLink printModel = null;
    
    private JavaScriptEndPoint endPoint;
    
    @Override
    public boolean onAfterLoad() {
    	
    	// On mobile the built-in print button is left as it is and no end point is added.
    	if (Navigator.getNavigator().isMobile()) {
    		return super.onAfterLoad();	
    	}
    	
    	printModel = PrintModelLinkTableUtils.getPrintModelLinkResource(getDocument().getWorkflowInstance(), Navigator.getNavigator().getRootNavigator().getContext().getLanguage());
    	
    	// Without a linked print model, or when the container is not a CtlAbstractDocument,
    	// nothing is changed and true is returned.
    	if (printModel != null && getDocument().getContainer() instanceof CtlAbstractDocument) {
			    	
    		NamedContainer topButtonContainer = ((CtlAbstractDocument)getDocument().getContainer()).getTopButtonsContainer();
    		
    		if(((CtlAbstractDocument)getDocument().getContainer()).getPrintBtn() instanceof CtlAbstractAction) {
    			CtlAbstractAction printButton = ((CtlAbstractDocument)getDocument().getContainer()).getPrintBtn();
        		
        		if (printButton != null && !printButton.isHidden()) {
        			// Listeners are removed and the button hidden, so the built-in print action
        			// can no longer be triggered.
        			printButton.removeActionListeners();
        			printButton.setHidden(true);
        			
        			IStorageResourceDefinition rd = PrintModelLinkTableUtils.getPrintModelLinkResourceDefinition();
        			IConfiguration configuration = ((ResourceDefinition) rd).getCatalog().getConfiguration();
        			
        			String eventNameConfigurationKey = PRINT_BEHAVIOR_PREFIX + "event.name";
        			ConfigurationUtils.getStringUserProperty(configuration, eventNameConfigurationKey, "save");
        			
        			String eventMessageLabelConfigurationKey = PRINT_BEHAVIOR_PREFIX + "event.message.label";
        			ConfigurationUtils.getStringUserProperty(configuration, eventMessageLabelConfigurationKey, "LG_INFORM_SAVING_DOCUMENT");
        			
        			String printButtonLabelConfigurationKey = PRINT_BEHAVIOR_PREFIX + "button.label";
        			// The label key falls back to LG_PRINT_BUTTON_LABEL when the catalog
        			// configuration has no such user property.
        			String printButtonLabelKey = ConfigurationUtils.getStringUserProperty(configuration, printButtonLabelConfigurationKey, "LG_PRINT_BUTTON_LABEL");
        			
        			
        			CtlButton newPrintButton = new CtlButton("asposePrint",new CtlLocalizedText(printButtonLabelKey));
        			newPrintButton.addActionListener(new ActionListener() {
        		    	public void onClick(ActionEvent e) {
        		    		// The click does not print here; the queued script runs after
        		    		// rendering and calls the end point, which leads to processEvent with
        		    		// the event "print".
        		    		String jsCode = AjaxCallableUtils.buildJavaScriptCall(TARGET_NAME, "print");
        		           	Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad(jsCode);
        		        }
        		    });
        			
        			topButtonContainer.add(newPrintButton);
        			endPoint = new JavaScriptEndPoint(TARGET_NAME, this, 100);
        			topButtonContainer.add(endPoint);
        			
        		} else {
        			// When the built-in button is missing or already hidden, no replacement is
        			// added and the parent's result is returned.
        			return super.onAfterLoad();
        		}
    		}
    		
    		
		}
        
        return true;
    }

    @Override
    public String processEvent(String eventName, JSONObject eventParam) {
        if ("print".equals(eventName)) {
            // mode 0 prints directly; modes 2 and 1 print only once the document has been saved
            if (((CtlAbstractDocument)getDocument().getContainer()).checkMode(0)
                    || (((CtlAbstractDocument)getDocument().getContainer()).checkMode(2)
                    || ((CtlAbstractDocument)getDocument().getContainer()).checkMode(1))
                    && ((CtlAbstractDocument)getDocument().getContainer()).form_onSave(false)) {
                	
                	String language =  Navigator.getNavigator().getRootNavigator().getContext().getLanguage();
                	
                	// The generated file's name serves as the guid of the download.
                	File file = AsposePrinterUtils.createPrintFile(Navigator.getNavigator().getRootNavigator().getContext(),getDocument().getWorkflowInstance(), language);
                    
                    if(file != null && file.exists()) {
                    	
                        String fileGuid = file.getName();
                        
                        // The link is looked up again here with the request's current language
                        // rather than reusing the printModel field.
                        PrintModelLink printModel = PrintModelLinkTableUtils.getPrintModelLinkResource(getDocument().getWorkflowInstance(), language);
                        
                        if(printModel != null) {
                            IAttachment modelAttachment= printModel.getModel();
                            
                            if(modelAttachment != null) {
                                // "pdf" is passed as the replacement extension when the output
                                // file name is derived from the model attachment and the link's
                                // file name.
                                String replaceExtension = "pdf";
                                String outputFileName = AsposePrinterUtils.getOutputFileName(Navigator.getNavigator().getRootNavigator().getContext(), getDocument().getWorkflowInstance(), language, modelAttachment.getName(), printModel.getFileName(), replaceExtension);
                                // The session maps the guid to the output file name, and this must
                                // happen before the returned script opens the download URL
                                // carrying that guid.
                                Navigator.getNavigator().getExecutionContext().getRequest().getSession().setAttribute(fileGuid, outputFileName);
                                String fixSelectorFields = JavaScriptUtils.buildReload();

                                // The returned script first runs the reload script, then opens the
                                // download URL with the guid, for example baseUrl +
                                // "/navigation/downloadguid/get?guid=" + fileGuid.
                                return fixSelectorFields + ";" + "window.open('" + Navigator.getNavigator().getExecutionContext().getRequest().getBaseUrl() + "/navigation/downloadguid/get?guid=" + fileGuid + "');";
                            }
                        }
                    }
            }
        }

        // Any other event, a refused save, a missing file, a missing link or a missing model
        // attachment all end with this no-op script.
        return "javascript:void(0);";
    }

}
