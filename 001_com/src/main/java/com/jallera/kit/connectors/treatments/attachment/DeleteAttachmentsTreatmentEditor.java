/*
 * Sets up the target property selector in the editor of the delete treatment.
 * FIELD_TARGET_ATTACHMENT is the key that DeleteAttachmentsTreatment reads from the treatment
 * definition.
 */
package com.jallera.kit.connectors.treatments.attachment;

import com.galtefen.vdoc.sdk.connectors.BaseTreatmentConnectorEditor;
import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * The Class DeleteAttachmentsTreatmentEditor.
 */
public class DeleteAttachmentsTreatmentEditor extends BaseTreatmentConnectorEditor {

	private static final Logger LOG = Logger.getLogger(DeleteAttachmentsTreatmentEditor.class);

	/** Field indicates targetAttachment. */
	public static final String FIELD_TARGET_ATTACHMENT = "fldTargetAttachment";

    public boolean onAfterLoad() {
        // Nothing is configured when the form has no such selector.
        SelectorField selectorField = (SelectorField)getResourceController().getDefaultWidget(FIELD_TARGET_ATTACHMENT);		
		if (selectorField != null) {
			// Defines whether the widget throws events
			selectorField.setThrowEvents(true);
			// Limits the selector to properties of the edited workflow's resource definition. When
			// the selector has a non-empty quick-create parameter, the workflow id is also passed
			// to its quick-creation context.
			selectorField.getParameters().put("scope", ((Workflow)getWorkflow()).getResourceDefinition().getProtocolURI());

			// checks whether it deals with a QuickCreationSelector
			if ( !(selectorField.getParameters().get("quick-create") == null)  && StringUtils.isNotEmpty((String) selectorField.getParameters().get("quick-create")) ){
				((CtlInputWidget)getDocument().getDefaultWidget(FIELD_TARGET_ATTACHMENT)).setQuickCreateContextParameter("workflow", getWorkflow().getId().toLong());
			}
		}
		// super.onAfterLoad() runs last, after the selector is set up, and its result is returned.
		return super.onAfterLoad();
	}

}
