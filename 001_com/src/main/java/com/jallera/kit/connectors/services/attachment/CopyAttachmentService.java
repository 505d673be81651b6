/*
 * Workflow service connector that copies the attachments of one field of the current resource into
 * another field through AttachmentUtils. Both fields come from the service definition as IProperty
 * selections.
 */
package com.jallera.kit.connectors.services.attachment;

import com.galtefen.vdoc.sdk.connectors.BaseServiceConnector;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.jallera.kit.utils.AttachmentUtils;

import org.w3c.dom.Element;

public class CopyAttachmentService extends BaseServiceConnector<Object> {

    private static final Logger LOG = Logger.getLogger(CopyAttachmentService.class);

    @Override
    public int execute(IContext context, int eventType, String eventName, Element customElement) {

        // The copy runs only when both settings hold IProperty values. If either setting is empty
        // or holds another type, nothing is copied and the method still returns 1.
        try {
            if (getServiceDefinition().getValue("fldSourceAttachment") instanceof IProperty
                    && getServiceDefinition().getValue("fldTargetAttachment") instanceof IProperty) {

                IProperty sourceProperty = (IProperty) getServiceDefinition().getValue("fldSourceAttachment");
                IProperty targetProperty = (IProperty) getServiceDefinition().getValue("fldTargetAttachment");

                AttachmentUtils.copyAttachments(context, getWorkflowModule(), getResource(), sourceProperty.getName(),
                        targetProperty.getName());
            }

            return 1;
        } catch (Exception e) {
            // Any failure, including one from the copy helper, is rethrown with only the original
            // exception's toString in the message, not as a chained cause.
            throw new SDKException("CopyAttachmentService error " + e);
        }
    }

}
