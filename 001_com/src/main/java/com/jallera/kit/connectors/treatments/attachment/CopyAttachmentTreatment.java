/*
 * Copies the attachments of one property of the running workflow instance into another property.
 * Both properties are chosen in the treatment definition, and the work is delegated to
 * AttachmentUtils.copyAttachments.
 */
package com.jallera.kit.connectors.treatments.attachment;

import com.galtefen.vdoc.sdk.connectors.BaseTreatmentConnector;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.jallera.kit.utils.AttachmentUtils;

import org.w3c.dom.Element;

/**
 *
 * This treatment copy attachments from one property to another
 *
 */
public class CopyAttachmentTreatment extends  BaseTreatmentConnector<Object> {
	private static final Logger LOG = Logger.getLogger(CopyAttachmentTreatment.class);

	@Override
    public int execute(IContext context, IWorkflowInstance workflowInstance, ITaskInstance taskInstance, Element argTreatmentConfiguration) {
	   try {
			String sourceAttachmentName = null;
			String targetAttachmentName = null;

			// Both configured values must be properties. If either is missing or of another type,
			// nothing is copied and the method still returns 1.
			if (getTreatmentDefinition().getValue(CopyAttachmentTreatmentEditor.FIELD_SOURCE_ATTACHMENT) instanceof IProperty &&
				getTreatmentDefinition().getValue(CopyAttachmentTreatmentEditor.FIELD_TARGET_ATTACHMENT) instanceof IProperty) {

				IProperty sourceProperty = (IProperty)(getTreatmentDefinition().getValue(CopyAttachmentTreatmentEditor.FIELD_SOURCE_ATTACHMENT));
				sourceAttachmentName = sourceProperty.getName();
				IProperty targetProperty = (IProperty)(getTreatmentDefinition().getValue(CopyAttachmentTreatmentEditor.FIELD_TARGET_ATTACHMENT));
				targetAttachmentName = targetProperty.getName();

				// Runs with the caller's context. How existing attachments in the target are
				// treated is up to AttachmentUtils.
				AttachmentUtils.copyAttachments(context, getWorkflowModule(), workflowInstance, sourceAttachmentName, targetAttachmentName);
			}
	   } catch (Exception e) {
		   // Only the exception's toString is carried in the message; the exception itself is not
		   // attached as a cause.
		   throw new SDKException("CopyAttachmentTreatment error "+e);
	   }
	   return 1;
    }

}
