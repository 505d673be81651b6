package com.jallera.kit.connectors.treatments.attachment;

import com.galtefen.vdoc.sdk.connectors.BaseTreatmentConnectorEditor;
import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IForm;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.ui.IAbstractField;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.jallera.kit.ui.fields.CustomSelectionComponent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The Class AddAttachmentsTreatmentEditor.
 */
public class AddAttachmentsTreatmentEditor extends  BaseTreatmentConnectorEditor {

	private static final Logger LOG = Logger.getLogger(AddAttachmentsTreatmentEditor.class);

	/** Field indicates targetAttachment. */
	public static final String FIELD_TARGET_ATTACHMENT = "fldTargetAttachment";

	/** Field indicates input file type. */
	public static final String FLD_INPUT_FILE_TYPE = "inputFileType";

	/** Field indicates library. */
	public static final String FLD_INPUT_LIBRARY = "inputLibrary";
	
	/** list of fields that have a matching library field */
	public Map<String, String> customSelectionFields = new HashMap<String, String>();

    public boolean onAfterLoad() {
    	// The input field is mapped to its library field. manageCustomSelectionChoices looks this
    	// mapping up, so it must be filled before the listener fires or the initial call runs.
    	customSelectionFields.put(FLD_INPUT_FILE_TYPE, FLD_INPUT_LIBRARY);

    	// extract value 
    	AbstractField field = (AbstractField) getDocument().getAbstractFieldByName(FLD_INPUT_FILE_TYPE);
        // The default component of the input field must be a CustomSelectionComponent, or this
        // cast fails.
        CustomSelectionComponent widget = (CustomSelectionComponent) field.getDefaultComponent();
        // Shows or hides the library entry each time the user changes the input type.
        widget.addFieldTypeChangeListener(widget.new FieldTypeChangeListener() {
			private static final long serialVersionUID = 2805085471995130170L;

			public void onChange(ChangeEvent changeEvent) {
                manageCustomSelectionChoices(getParentComponent().getAbstractField(), getSelectedOption());
            }
        });
        Collection<String> options = widget.getAvailableOptions();
        // Only the "field" and "selector" options are scoped to the parent context URI. Other
        // options get no scope parameter.
        for (String option : options)
            if (option.equals("field") || option.equals("selector"))
                widget.addParameter(option, "scope", getParentContextUri());

        widget.setSelectedOption("field");
        // Show or hide the library field for the initially selected option
        manageCustomSelectionChoices(field, widget.getSelectedOption(field.getValue()));

        // The target selector only offers properties of this workflow's resource definition. If
        // quick-create is configured, it also receives the workflow id.
        SelectorField selectorField = (SelectorField)getResourceController().getDefaultWidget(FIELD_TARGET_ATTACHMENT);		
		if (selectorField != null) {
			// Defines whether the widget throws events
			selectorField.setThrowEvents(true);
			selectorField.getParameters().put("scope", ((Workflow)getWorkflow()).getResourceDefinition().getProtocolURI());

			// checks whether it deals with a QuickCreationSelector
			if ( !(selectorField.getParameters().get("quick-create") == null)  && StringUtils.isNotEmpty((String) selectorField.getParameters().get("quick-create")) ){
				((CtlInputWidget)getDocument().getDefaultWidget(FIELD_TARGET_ATTACHMENT)).setQuickCreateContextParameter("workflow", getWorkflow().getId().toLong());
			}
		}
    	
		return super.onAfterLoad();
	}

    @Override
	public boolean validate() {
    	boolean ret = super.validate();

		return ret;
	}

	// Return uri of parent context (workflow or resource definition)
    protected String getParentContextUri() {
        // Resolves the protocol URI by walking up from tasks and actions to their workflow, and
        // from forms and properties to their parent context. Any other context gives null.
        Object parentContext = getParentContext();
        if (parentContext instanceof IWorkflow)
            return ((IWorkflow) parentContext).getProtocolURI();
        if (parentContext instanceof IResourceDefinition)
            return ((IResourceDefinition) parentContext).getProtocolURI();
        if (parentContext instanceof ITask)
            return ((ITask) parentContext).getWorkflow().getProtocolURI();
        if (parentContext instanceof IAction)
            return ((IAction) parentContext).getTask().getWorkflow().getProtocolURI();
        if (parentContext instanceof IForm)
            return ((IForm) parentContext).getParentContext().getProtocolURI();
        if (parentContext instanceof IProperty)
            return ((IProperty) parentContext).getParentContext().getProtocolURI();
        else
            return null;
    }
    
    
    /**
     * Manage content of the second custom selection field
     *
     * @param field The field who fired the event
     * @param value The selected value
     */
    @SuppressWarnings("boxing")
    protected void manageCustomSelectionChoices(IAbstractField field, String value)
    {
        // Open and complete the second field in case of the selection is a custom value,
        // let it closing with others values
        if (value != null && value.equals("customValue")) 
        {
        	// The library entry is shown only for "customValue". A null or other value hides it.
        	getSheet().getCurrentSection().getEntryByName(customSelectionFields.get(field
                    .getName())).setHidden(false);

        } else
        {
        	getSheet().getCurrentSection().getEntryByName(customSelectionFields.get(field
                    .getName())).setHidden(true);
        }
    }    
}
