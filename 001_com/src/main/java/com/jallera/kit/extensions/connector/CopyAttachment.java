/*
 * Copies the attachment held in a "new attachment" field of a workflow instance into its
 * attachment field, then clears the source field and saves the instance. Both field names are read
 * from configuration keys built from the workflow container name. A boolean user property supplies
 * the add-mode flag passed to the copy. Non-instance resources are left untouched and yield 0; a
 * completed copy yields 1.
 */
package com.jallera.kit.extensions.connector;

import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.jallera.kit.connectors.services.base.BaseCustomExecuteServiceConnector;
import com.jallera.kit.utils.ConfigurationUtils;
import com.jallera.sdk.commons.utils.ResourceUtils;

import org.w3c.dom.Element;

public class CopyAttachment extends BaseCustomExecuteServiceConnector {

    private static final Logger LOG = Logger.getLogger(CopyAttachment.class);

    @Override
    public int execute(final IContext context, final int type, final String name, final Element node) throws Exception {

        // Resources that are not workflow instances return 0 straight away, so no configuration is
        // read and nothing is saved.
        if (!(getResource() instanceof IWorkflowInstance)) {
            return 0;
        }

        final IWorkflowInstance dossier = (IWorkflowInstance) getResource();

        final IConfiguration config = dossier.getCatalog().getConfiguration();
        final String containerDossier = dossier.getWorkflow().getWorkflowContainer().getName();

        final String fieldAttachementKey = "vdoc.kit.behaviors.publish." + containerDossier + ".fields.attachment.name";
        // Keys follow vdoc.kit.behaviors.publish.<container>.fields.<x>.name; for a container
        // named Contracts the target key is
        // vdoc.kit.behaviors.publish.Contracts.fields.attachment.name.
        final String fieldAttachementName = ConfigurationUtils.getAndCheckFieldName(config, dossier, fieldAttachementKey, "");

        final String fieldNewAttachementKey = "vdoc.kit.behaviors.publish." + dossier.getWorkflow().getWorkflowContainer().getName() + ".fields.newattachment.name";

        final String fieldNewAttachementName = ConfigurationUtils.getAndCheckFieldName(config, dossier, fieldNewAttachementKey, "");

        boolean addMode = true;

        final String simpleAttachementKey = "vdoc.kit.behaviors.publish." + containerDossier + ".fields.simpleattachment.name";
        // The add flag defaults to true when the property is absent, so only an explicit false
        // clears it.
        if (!dossier.getCatalog().getConfiguration().getBooleanUserProperty(simpleAttachementKey, true)) {
            addMode = false;
        }

        try {
            // The source is the newattachment field and the target is the attachment field, both
            // on the same instance.
            ResourceUtils.copyAttachment(getWorkflowModule(), dossier, dossier, fieldNewAttachementName, fieldAttachementName, addMode);
        } catch (WorkflowModuleException e) {
            // When the copy fails, the exception is rethrown wrapped, so the source field is
            // neither cleared nor saved.
            throw new SDKException(e);
        }

        // Reset du champ new attachment
        dossier.setValue(fieldNewAttachementName, null);

        // The cleared field is persisted only by this save, made with the logged-on user's
        // context.
        dossier.save(getWorkflowModule().getLoggedOnUserContext());
        return 1;
    }

}
