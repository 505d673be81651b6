/*
 * Empties one attachment property of the running workflow instance by setting it to null; the
 * property is the one chosen in the treatment definition.
 */
package com.jallera.kit.connectors.treatments.attachment;

import com.galtefen.vdoc.sdk.connectors.BaseTreatmentConnector;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.exceptions.ExceptionUtils;

import org.w3c.dom.Element;

/**
 *
 * This treatment set the fields to null
 *
 */
public class DeleteAttachmentsTreatment  extends BaseTreatmentConnector<Object> {
	private static final Logger LOG = Logger.getLogger(DeleteAttachmentsTreatment.class);

	@Override
	public int execute(IContext context, IWorkflowInstance workflowInstance, ITaskInstance taskInstance,
			Element argTreatmentConfiguration) {
		try {
			// A missing configured property makes getName() fail. That failure, like any other, is
			// rethrown as SDKException with the serialized cause.
			IProperty property = (IProperty)getTreatmentDefinition().getValue(DeleteAttachmentsTreatmentEditor.FIELD_TARGET_ATTACHMENT);
			workflowInstance.setValue(property.getName(), null);

		} catch (Exception e) {
			throw new SDKException(ExceptionUtils.serializeException(e));
		}

		// Returns 1 only once the property has been cleared.
		return 1;
	}
}
