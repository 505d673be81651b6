/*
 * Drives a print model link form. It keeps the option list of the workflowsLinked field in step
 * with the container chosen in workflowContainerLinked, and it blocks saves that would duplicate
 * an existing link. onAfterLoad fills the options once and registers a change listener, so every
 * later container change fills them again. onBeforeSave reads the container, the workflows and the
 * language from the form, then returns false (so the save does not happen) when
 * checkUnicityOfPrintModel reports a clash. Errors in the option refresh are shown through
 * processErrors instead of being thrown.
 */
package com.jallera.kit.ui.extensions.storage;

import com.galtefen.commons.utils.ObjectUtils;
import com.galtefen.vdoc.sdk.document.extensions.BaseStorageResourceExtension;
import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlAutocompleteMultipleList;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.CustomInputComponent;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;
import com.jallera.kit.structs.PrintModelLink;
import com.jallera.kit.utils.storage.PrintModelLinkTableUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PrintModelStorageResourceExtension extends BaseStorageResourceExtension {
    private static final Logger LOG = Logger.getLogger(PrintModelStorageResourceExtension.class);
    /**
     * Shared listener attached to workflowContainerLinked; each change rebuilds the workflow
     * options, and any exception is displayed rather than propagated.
     */
    protected ChangeListener workflowContainerChangeListener = new ChangeListener() {
        @Override
        public void onChange(ChangeEvent event) {
            try {
                updateWorkflowsField();
            } catch (Exception e) {
                Navigator.getNavigator().processErrors(e, true);
            }
        }
    };

    @Override
    public boolean onAfterLoad() {
        try {
            // Options are filled before the listener is attached, so the first list matches the
            // container already stored in the loaded document.
            updateWorkflowsField();
            AbstractField workflowContainerField = getDocument().getAbstractFieldByName("workflowContainerLinked");
            workflowContainerField.addChangeListener(workflowContainerChangeListener);
        } catch (Exception e) {
            // Errors are displayed, but loading still continues into the base class's onAfterLoad.
            Navigator.getNavigator().processErrors(e, true);
        }
        return super.onAfterLoad();
    }


    @Override
    public boolean onBeforeSave() {

        // Defaults used when a field is absent: no container and an empty workflow collection.
        IWorkflowContainer workflowContainer = null;
        Collection<IWorkflow> workflows = new ArrayList<IWorkflow>();

        AbstractField workflowContainerField = getDocument().getAbstractFieldByName("workflowContainerLinked");
        if (workflowContainerField != null) {
            workflowContainer = (WorkflowContainer) workflowContainerField.getValue();
            AbstractField workflowsField = getDocument().getAbstractFieldByName("workflowsLinked");
            if (workflowsField != null) {
                workflows = CollectionUtils.cast(workflowsField.getValue(), IWorkflow.class);
            }
        }

        AbstractField languageField = getDocument().getAbstractFieldByName("language");
        // The empty default applies only when there is no language field; if the field exists, its
        // value replaces the default even when that value is null.
        String language = "";
        if (languageField != null){
            language = (String) languageField.getValue();
        }

        // A false result stops the save; the alert has already been shown inside the check.
        if (!checkUnicityOfPrintModel(workflowContainer, workflows, language)) {
            return false;
        }

        return super.onBeforeSave();
    }


    protected void updateWorkflowsField() throws Exception {
        WorkflowContainer workflowContainer = null;
        AbstractField workflowContainerField = getDocument().getAbstractFieldByName("workflowContainerLinked");
        if (workflowContainerField != null) {
            workflowContainer = (WorkflowContainer) workflowContainerField.getValue();
            AbstractField workflowsField = getDocument().getAbstractFieldByName("workflowsLinked");
            if (workflowsField != null) {
                // With no container selected, the selected workflows are cleared and the option
                // list is left unchanged.
                if (workflowContainer == null) {
                    workflowsField.setValue(null);
                    return;
                }
                // Relies on the field's default component being a CustomInputComponent whose input
                // widget is a CtlAutocompleteMultipleList; any other widget raises
                // ClassCastException.
                CtlAutocompleteMultipleList innerComponent = (CtlAutocompleteMultipleList) ((CustomInputComponent) workflowsField.getDefaultComponent()).getInputWidget();
                List<IOptionList.IOption> options = new ArrayList<IOptionList.IOption>();
                // Each workflow of the container becomes one option, holding the workflow itself
                // as value and its label as text.
                for (IWorkflow workflow : getWorkflowModule().getWorkflows(getWorkflowModule().getSysadminContext(), workflowContainer)) {
                    options.add(new Option(workflow, workflow.getLabel()));
                }
                // Replaces the selectable options; the field's current value is not touched here.
                innerComponent.setList(options);
            }
        }
    }

    /**
     * Will check that the container/workflow pair or workflow/language is not already linked to printmodellink
     *
     * @param workflowContainer  IWorkflowContainer
     * @param workflows          Collection
     * @param language           language of the print model
     * @return false if another print model link already uses them
     */
    protected boolean checkUnicityOfPrintModel(IWorkflowContainer workflowContainer, Collection<IWorkflow> workflows, String language) {

        // First check, run for each selected workflow: look up links for that workflow and
        // language with no container filter. The first link that lists the same workflow and has a
        // different id rejects the save. For example, saving link A with workflow W in "fr" while
        // link B already lists W in "fr" shows B's reference and returns false.
        if (CollectionUtils.isNotEmpty(workflows)){
            for (IWorkflow workflow: workflows){
                Collection<PrintModelLink> printModelLinks = PrintModelLinkTableUtils.getPrintModelLinkResources(null, workflow, language, false);
                if (CollectionUtils.isNotEmpty(printModelLinks)) {
                    for (PrintModelLink printModelLink: printModelLinks){
                        Collection<IWorkflow> linkedWorkflows = CollectionUtils.cast(printModelLink.getWorkflowsLinked(), IWorkflow.class);
                        // The id comparison keeps the resource being edited from clashing with its
                        // own stored copy.
                        if (CollectionUtils.contains(linkedWorkflows, workflow) && !ObjectUtils.equals(printModelLink.getId(), getStorageResource().getId())) {
                            Navigator.getNavigator().getRootNavigator().showAlertBox(getWorkflowModule().getStaticString("LG_PRINT_MODEL_LINK_WORKFLOW_ERROR_SAVE_LABEL", printModelLink.getReference()));
                            return false;
                        }
                    }
                }
            }
        }

        // Second check: look up links for the container and language, with no workflow filter.
        Collection<PrintModelLink> printModelLinks = PrintModelLinkTableUtils.getPrintModelLinkResources(workflowContainer, null, language, false);
        if (CollectionUtils.isNotEmpty(printModelLinks)) {
            // Container-level clashes count only when this link selects no workflows; in that case
            // another link with the same container and no workflows of its own rejects the save.
            if (CollectionUtils.isEmpty(workflows)) {
                for (PrintModelLink printModelLink : printModelLinks) {
                    if (CollectionUtils.isEmpty(printModelLink.getWorkflowsLinked()) && printModelLink.getWorkflowContainerLinked().equals(workflowContainer) && !ObjectUtils.equals(printModelLink.getId(), getStorageResource().getId())) {
                        Navigator.getNavigator().getRootNavigator().showAlertBox(getWorkflowModule().getStaticString("LG_PRINT_MODEL_LINK_WORKFLOW_CONTAINER_ERROR_SAVE_LABEL", printModelLink.getReference()));
                        return false;
                    }
                }
            }
        }
        // Reached when neither check found another link using the same keys.
        return true;
    }
}
