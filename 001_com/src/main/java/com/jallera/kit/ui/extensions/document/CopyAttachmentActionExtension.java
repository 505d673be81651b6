/*
 * Moves an attachment from one field of a submitted workflow instance to another, clears the
 * source field and saves the instance. After each submit it resolves both field names from
 * configuration keys built from the workflow container name, then calls
 * ResourceUtils.copyAttachment on the same instance as source and target. A boolean user property
 * decides whether the copy replaces the target's existing content. The two fields are resolved
 * again on every submit, so configuration changes take effect without reloading the extension.
 */
package com.jallera.kit.ui.extensions.document;

import com.galtefen.vdoc.sdk.document.extensions.BaseDocumentExtension;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.jallera.kit.utils.ConfigurationUtils;
import com.jallera.sdk.commons.utils.ResourceUtils;

public class CopyAttachmentActionExtension extends BaseDocumentExtension {

	private static final Logger LOG = Logger.getLogger(CopyAttachmentActionExtension.class);

    private String attachmentFieldName;
    private String newAttachmentFieldName;
	
	@Override
	public boolean onAfterSubmit(IAction action) {
        IConfiguration configuration =getWorkflowInstance().getCatalog().getConfiguration();
        String workflowContainerName = this.getWorkflowInstance().getWorkflow().getWorkflowContainer().getName();

        // For a container named "Invoices" the key is
        // "vdoc.kit.behaviors.publish.Invoices.fields.attachment.name"; the empty string is the
        // default handed to getAndCheckFieldName.
        String attachmentFieldConfigurationKey = "vdoc.kit.behaviors.publish." + workflowContainerName + ".fields.attachment.name";
        attachmentFieldName= ConfigurationUtils.getAndCheckFieldName(configuration,this.getWorkflowInstance(),attachmentFieldConfigurationKey , "");

        String newAttachmentFieldConfigurationKey = "vdoc.kit.behaviors.publish." + this.getWorkflowInstance().getWorkflow().getWorkflowContainer().getName() + ".fields.newattachment.name";
        newAttachmentFieldName =ConfigurationUtils.getAndCheckFieldName(configuration,this.getWorkflowInstance(),newAttachmentFieldConfigurationKey ,"");

        boolean replaceAttribute = true;
        // try to get configuration about replacing at the level of workflow container
        String simpleAttachmentFieldConfigurationKey = "vdoc.kit.behaviors.publish." + workflowContainerName + ".fields.simpleattachment.name";

        // Defaults to true when the property is absent, so replacing stays on unless the key is
        // explicitly set to false.
        Boolean thisAttachmentFieldConfiguration = this.getWorkflowInstance().getCatalog().getConfiguration().getBooleanUserProperty(simpleAttachmentFieldConfigurationKey, true);
        if (!thisAttachmentFieldConfiguration) {
            replaceAttribute = false;
        }

        try {
            ResourceUtils.copyAttachment(this.getWorkflowModule(), this.getWorkflowInstance(), this.getWorkflowInstance(),newAttachmentFieldName, attachmentFieldName, replaceAttribute);
        } catch (WorkflowModuleException e) {
            // Wrapping the checked exception lets it leave onAfterSubmit; the field clearing and
            // save below are then skipped, so the source attachment is kept.
            throw new SDKException(e);
        }
        // The source field is emptied only after a successful copy and persisted with the
        // logged-on user's context.
        this.getWorkflowInstance().setValue(newAttachmentFieldName,null);
        this.getWorkflowInstance().save(this.getWorkflowModule().getLoggedOnUserContext());
        return super.onAfterSubmit(action);
    }

}
