/*
 * Editor for the attachment-copy service, with two jobs. After loading, it finds the resource
 * definition behind the context the connector is configured in. It then gives both attachment
 * selectors a "scope" parameter set to that definition's protocol URI. On validation, it rejects a
 * configuration whose source and target are the same property and marks the source selector with
 * an error. The two field-name constants are the keys CopyAttachmentService reads from its service
 * definition, so both sides must stay in step.
 */
package com.jallera.kit.connectors.services.attachment;

import com.galtefen.vdoc.sdk.connectors.BaseServiceConnectorEditor;
import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IForm;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.form.domain.ResourceDefinitionForm;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.resource.classes.ITableCreation;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.workflow.domain.Workflow;

public class CopyAttachmentServiceEditor extends BaseServiceConnectorEditor {

    /**
     * Must equal the literal key read by CopyAttachmentService; renaming only one side leaves the
     * service without a target and it silently copies nothing.
     */
    public static final String FIELD_TARGET_ATTACHMENT = "fldTargetAttachment";
    public static final String FIELD_SOURCE_ATTACHMENT = "fldSourceAttachment";

    private static final Logger LOG = Logger.getLogger(CopyAttachmentServiceEditor.class);

    @Override
    public boolean onAfterLoad() {

        // The parent depends on where the connector is attached. Each branch below casts from the
        // SDK interface to the concrete domain class to reach the resource definition.
        Object parentContext = getParentContext();

        ResourceDefinition definition = null;

        if (parentContext instanceof IWorkflow) {

            definition = ((Workflow) parentContext).getResourceDefinition();

        } else if (parentContext instanceof IResourceDefinition) {

            definition = (ResourceDefinition) parentContext;

        } else if (parentContext instanceof ITask) {

            definition = ((Task) parentContext).getWorkflow().getResourceDefinition();

        } else if (parentContext instanceof IAction) {

            // An action is treated as a TransitionInlet, and the definition is reached through its
            // task's workflow.
            definition = ((TransitionInlet) parentContext).getTask().getWorkflow().getResourceDefinition();

        } else if (parentContext instanceof IForm) {

            // A form bound directly to a resource definition carries it itself; any other form
            // gets it through its workflow.
            if (parentContext instanceof ResourceDefinitionForm) {
                definition = ((ResourceDefinitionForm) parentContext).getResourceDefinition();
            } else {
                definition = ((Form) parentContext).getWorkflow().getResourceDefinition();
            }
        } else if (parentContext instanceof IProperty) {

            // For a property, the owning definition is tried first, then the foreign resource
            // definition, then the alternate parent. If all three are null, definition stays null.
            if (((IProperty) parentContext).getDefinition() != null) {

                definition = (ResourceDefinition) ((IProperty) parentContext).getDefinition();

            } else if (((IProperty) parentContext).getForeignResourceDefinition() != null) {

                definition = (ResourceDefinition) ((IProperty) parentContext).getForeignResourceDefinition();

            } else if (((Property) parentContext).getAlternateParent() != null) {

                definition = (ResourceDefinition) ((Property) parentContext).getAlternateParent();
            }
        }

        // When no definition was resolved or the widget is absent, the selector is left without a
        // scope and without events enabled.
        SelectorField selectorField = (SelectorField) (Object) getResourceController()
                .getDefaultWidget(FIELD_TARGET_ATTACHMENT);
        if (selectorField != null && definition != null) {

            selectorField.setThrowEvents(true);
            selectorField.getParameters().put("scope", ((ITableCreation) definition).getProtocolURI());
        }

        // Same treatment for the source selector, so both lists are restricted to the same
        // definition.
        selectorField = (SelectorField) (Object) getResourceController()
                .getDefaultWidget(FIELD_SOURCE_ATTACHMENT);
        if (selectorField != null && definition != null) {

            selectorField.setThrowEvents(true);
            selectorField.getParameters().put("scope", ((ITableCreation) definition).getProtocolURI());
        }

        // The base handler runs only after both selectors are configured, and its result is what
        // this method returns.
        return super.onAfterLoad();
    }

    @Override
    public boolean validate() {

        // Base validation runs first and its result is kept. The same-property check below can
        // still force false even when base validation passed.
        boolean ret = super.validate();

        if (getResourceController().getDefaultWidget(FIELD_TARGET_ATTACHMENT) != null
                && getResourceController().getDefaultWidget(FIELD_SOURCE_ATTACHMENT) != null) {

            // The check applies only when both widgets exist and both hold a property. If either
            // selection is empty or not a property, the check is skipped.
            if (((SelectorField) (Object) getResourceController().getDefaultWidget(FIELD_SOURCE_ATTACHMENT)).getValue() instanceof IProperty
                    && ((SelectorField) (Object) getResourceController().getDefaultWidget(FIELD_TARGET_ATTACHMENT)).getValue() instanceof IProperty) {

                IProperty sourceProperty = (IProperty) ((SelectorField) (Object) getResourceController().getDefaultWidget(
                        FIELD_SOURCE_ATTACHMENT)).getValue();

                IProperty targetProperty = (IProperty) ((SelectorField) (Object) getResourceController().getDefaultWidget(
                        FIELD_TARGET_ATTACHMENT)).getValue();

                // Picking one property for both ends is rejected, for example the same attachment
                // field chosen as source and target.
                if(sourceProperty.equals(targetProperty)) {

                    if ((Object) getResourceController().getDefaultWidget(FIELD_SOURCE_ATTACHMENT) instanceof SelectorField) {
                        SelectorField selector = (SelectorField) (Object) getResourceController().getDefaultWidget(FIELD_SOURCE_ATTACHMENT);
                        selector.setErrorInfo(getStaticString("LG_COPY_ATTACHMENT_TREATMENT_EDITOR_ERROR"));
                        return false;
                    }
                }
            }
        }

        // Reached when no conflict was found, so the base validation result decides.
        return ret;
    }

}
