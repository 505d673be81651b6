/*
 * Sets up the editor of the copy treatment. onAfterLoad configures the source and target property
 * selectors so that they raise events and offer only properties of the workflow's resource
 * definition. validate then rejects a configuration whose source and target are the same property.
 * The two field-name constants are the keys CopyAttachmentTreatment reads from the treatment
 * definition.
 */
package com.jallera.kit.connectors.treatments.attachment;

import com.galtefen.vdoc.sdk.connectors.BaseTreatmentConnectorEditor;
import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * The Class CopyAttachmentTreatmentEditor.
 */
public class CopyAttachmentTreatmentEditor extends BaseTreatmentConnectorEditor {

	private static final Logger LOG = Logger.getLogger(CopyAttachmentTreatmentEditor.class);

	/** Field indicates targetAttachment. */
	public static final String FIELD_TARGET_ATTACHMENT = "fldTargetAttachment";

	/** Field indicates sourceAttachment. */
	public static final String FIELD_SOURCE_ATTACHMENT = "fldSourceAttachment";

    public boolean onAfterLoad() {
        // Either selector can be missing from the form, so each one is configured only when it is
        // found.
        SelectorField selectorField = (SelectorField)getResourceController().getDefaultWidget(FIELD_TARGET_ATTACHMENT);		
		if (selectorField != null) {
			// Defines whether the widget throws events
			selectorField.setThrowEvents(true);
			// The scope limits the choices to properties of the edited workflow's resource
			// definition. The cast requires getWorkflow() to return the Workflow domain class.
			selectorField.getParameters().put("scope", ((Workflow)getWorkflow()).getResourceDefinition().getProtocolURI());

			// checks whether it deals with a QuickCreationSelector
			if ( !(selectorField.getParameters().get("quick-create") == null)  && StringUtils.isNotEmpty((String) selectorField.getParameters().get("quick-create")) ){
				((CtlInputWidget)getDocument().getDefaultWidget(FIELD_TARGET_ATTACHMENT)).setQuickCreateContextParameter("workflow", getWorkflow().getId().toLong());
			}
		}
    	
		// The source selector gets the same event and scope settings as the target, but no
		// quick-create parameter.
		selectorField = (SelectorField)getResourceController().getDefaultWidget(FIELD_SOURCE_ATTACHMENT);		
		if (selectorField != null) {
			// Defines whether the widget throws events
			selectorField.setThrowEvents(true);
			selectorField.getParameters().put("scope", ((Workflow)getWorkflow()).getResourceDefinition().getProtocolURI());			
		}

		return super.onAfterLoad();
	}

    @Override
    public boolean validate() {
		boolean ret = super.validate();
		// The check runs only when both selectors exist and both hold a property; otherwise the
		// result of super.validate() stands.
		if (getResourceController().getDefaultWidget(FIELD_TARGET_ATTACHMENT) != null && getResourceController().getDefaultWidget(FIELD_SOURCE_ATTACHMENT) !=null &&
		((SelectorField) getResourceController().getDefaultWidget(FIELD_SOURCE_ATTACHMENT)).getValue() instanceof IProperty && ((SelectorField) getResourceController().getDefaultWidget(FIELD_TARGET_ATTACHMENT)).getValue() instanceof IProperty){
			IProperty sourceProperty = ((IProperty)((SelectorField) getResourceController().getDefaultWidget(FIELD_SOURCE_ATTACHMENT)).getValue());
			IProperty targetProperty = ((IProperty)((SelectorField) getResourceController().getDefaultWidget(FIELD_TARGET_ATTACHMENT)).getValue());
			// When source and target are the same property, the error is shown on the source
			// selector and validation fails, whatever super.validate() returned.
			if(sourceProperty.equals(targetProperty)){
				if (getResourceController().getDefaultWidget(FIELD_SOURCE_ATTACHMENT) instanceof SelectorField) {
					SelectorField selector = (SelectorField) getResourceController().getDefaultWidget(FIELD_SOURCE_ATTACHMENT);
					selector.setErrorInfo(getStaticString("LG_COPY_ATTACHMENT_TREATMENT_EDITOR_ERROR"));
					return false;
				}
			}
		}
		return ret;
	}

}
