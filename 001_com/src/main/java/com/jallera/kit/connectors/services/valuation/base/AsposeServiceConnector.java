/*
 * Base for connectors that transform each input attachment of a resource through a subclass's
 * treatment step. init acquires the library module and a sysadmin context. execute records the
 * caller's context and asks ValuationServiceHelper for the resource's attachments whose extensions
 * pass getAuthorizedExtensions, then hands each one to treatment. Subclasses write results through
 * saveOutput and name them with getOutputFileName; both read the userContext set at the start of
 * execute, so they only have a caller context when called during execute. Any failure rolls back
 * an active library transaction and is rethrown as SDKException, and the library module is
 * released in every case.
 */
package com.jallera.kit.connectors.services.valuation.base;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.connectors.BaseServiceConnector;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.Constants;
import com.jallera.kit.connectors.services.valuation.ValuationServiceHelper;
import com.jallera.kit.utils.AsposeUtils;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

public abstract class AsposeServiceConnector extends BaseServiceConnector {
	

	private static final long serialVersionUID = 4589117295164985867L;
	
	/**
	 * Read once at class load from the workflow configuration. Arrays.asList gives a fixed-size
	 * list backed by the returned array, so adding or removing entries throws.
	 */
	protected static final List<String> authorizedExtensionsList = Arrays
            .asList(Modules.getWorkflowModule().getConfiguration().getStringArrayProperty(
                    "com.jallera.connector.aspose.conversion.authorized.extensions"));
    
	private static final Logger LOG = Logger.getLogger(com.galtefen.vdoc.connectors.aspose.services.AsposeServiceConnector.class);
	
	protected ILibraryModule libraryModule;
    protected IContext userContext;
    protected IContext sysContext;
    
    /**
     * Passed to ValuationServiceHelper.saveOutput and replaced by its return value, so state
     * carries from one saveOutput call to the next on the same instance.
     */
    protected boolean isFirst = true;
    
	static {
        try {
            // Runs once when the class loads, before any instance exists. A missing or unreadable
            // license under the custom configuration folder is only logged, so the class still
            // loads and conversions go on without a license.
            AsposeUtils.initialize(Constants.DEFAULT_STORAGE + "/custom/configuration/");
        } catch (Exception e) {
        	LOG.error("Aspose Licence not found! Document will be wartermarked.");
        }
    }
	
	/* (non-Javadoc)
	 * @see com.galtefen.vdoc.sdk.connectors.BaseServiceConnector#init()
	 */
	@Override
    public void init() {
        this.libraryModule = Modules.getLibraryModule();
        this.sysContext = getWorkflowModule().getContextByLogin("sysadmin");
        super.init();
    }
	
	/* (non-Javadoc)
     * @see com.galtefen.vdoc.sdk.connectors.BaseServiceConnector#execute(com.galtefen.vdoc.sdk.interfaces.IContext, int, java.lang.String, org.w3c.dom.Element)
     */
    public int execute(IContext iContext, int eventType, String eventName, Element customElement) throws Exception {
        
    	// userContext must be assigned before any treatment call, because saveOutput and
    	// getOutputFileName, called from subclasses during treatment, read it.
    	try {
            // Keep the context of the user who started the action
            userContext = iContext;

            // Loop on input attachments and profile fields values
            List<IAttachment> attachments = extractInputFiles();
            if (!attachments.isEmpty()) {
                for (IAttachment attachment : attachments) {
                    // Transform document
                    treatment(attachment, attachment.getName());
                }
            }
        } catch (Exception e) {
            // Rollback the current transaction if active
            if (libraryModule.isTransactionActive()) {
                // Rollback happens only when a transaction is open; the original exception is then
                // wrapped, so callers always see SDKException with the cause attached.
                libraryModule.rollbackTransaction();
            }

            throw new SDKException(e);
        } finally {
            // Release libraryModule
            Modules.releaseModule(libraryModule);
        }

        // Reached only when every attachment was treated without an exception; an empty attachment
        // list also returns 1.
        return 1;
    }
    
    /**
     * This method transforms the given input attachment
     * @param attachment
     * @param fileName
     * @throws Exception
     */
    protected abstract void treatment(IAttachment attachment, String fileName) throws Exception;
    
    /**
     * @return list of authorized extensions
     */
    protected abstract List<String> getAuthorizedExtensions();
    
    /**
     * This method extract input files from resource attachments
     */
    private List<IAttachment> extractInputFiles() throws Exception {
        return ValuationServiceHelper.extractInputFiles(libraryModule, getServiceDefinition(), getResource(), getAuthorizedExtensions());
    }

	/**
	 * @param bis
	 * @param outputFileName
	 * @throws Exception
	 */
	protected void saveOutput(ByteArrayInputStream bis, String outputFileName) throws Exception {
		isFirst = ValuationServiceHelper.saveOutput(getWorkflowModule(), userContext, getResource(), libraryModule, getServiceDefinition(), bis, outputFileName, isFirst);
	}
	
	/**
	 * @return the output name
	 */
	protected String getOutputFileName(IAttachment iAttachment) {
		return ValuationServiceHelper.getOutputFileName(userContext, getServiceDefinition(), getResource(), iAttachment, null);
	}
	
	/**
	 * @param iAttachment
	 * @param replaceExtension 
	 * @return the output name
	 */
	protected String getOutputFileName(IAttachment iAttachment, String replaceExtension) {
		return ValuationServiceHelper.getOutputFileName(userContext, getServiceDefinition(), getResource(),
                iAttachment, replaceExtension);
	}
	
}
