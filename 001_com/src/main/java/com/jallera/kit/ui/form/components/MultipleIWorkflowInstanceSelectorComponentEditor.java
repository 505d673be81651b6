/*
 * Drives the configuration screen of the workflow instance selector, where a workflow container is
 * chosen and then one of its views. onAfterLoad attaches a change listener to the
 * workflowContainer field, gives that field's selector the workflow's catalog and project id, and
 * fills the viewName list once. After that, each change of container runs updateViewCombo again,
 * so the view list is rebuilt for the new container, and errors at either point go to the
 * navigator's error handling.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.easysite.components.forms.sys.forms.BaseFieldEditorExtension;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent;
import com.galtefen.vdp.ui.framework.widgets.list.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This editor handles the screen which allows to configure the iWorkflowInstance selector component.<br />
 * It extends {@link BaseFieldEditorExtension}.
 * 
 */
public class MultipleIWorkflowInstanceSelectorComponentEditor extends BaseFieldEditorExtension {

    private static final Logger LOG = Logger.getLogger(MultipleIWorkflowInstanceSelectorComponentEditor.class);

    // ------------
    // Attributes
    // ------------

    static final String FIELD_WORKFLOW_CONTAINER = "workflowContainer";

    /**
     * These constants must match the field names of the configuration screen; a field that is not
     * found is skipped rather than causing a failure.
     */
    static final String FIELD_VIEW_NAME = "viewName";

    // --------------
    // Initializers
    // --------------

    /**
     * Executes after the editor has loaded.
     */
    public boolean onAfterLoad() {
        // Any failure is passed to the navigator's error handling, and the load still completes
        // through super.onAfterLoad.
        try {
            // Workflow container field
            AbstractField workflowContainerNameField = getDocument().getAbstractFieldByName(FIELD_WORKFLOW_CONTAINER);
            if (workflowContainerNameField != null) {
                workflowContainerNameField.addChangeListener(workflowContainerChangeListener);
                SelectorInputComponent workflowContainerNameSelector = (SelectorInputComponent) getDocument().getAbstractFieldByName(FIELD_WORKFLOW_CONTAINER)
                        .getDefaultComponent();
                // The workflow's catalog and its project id are handed to the container selector
                // as the current-level and current-project-id parameters.
                workflowContainerNameSelector.addParameter("current-level", getWorkflow().getCatalog());
                workflowContainerNameSelector.addParameter("current-project-id", getWorkflow().getCatalog().getProject().getId());
            }

            // View name field
            updateViewCombo();
        } catch (Exception e) {
            Navigator.getNavigator().processErrors(e, true);
        }
        return super.onAfterLoad();
    }

    // ----------------
    // Protected methods
    // ----------------

    /**
     * Allows to execute some code as soon as the value of the field change.
     */
    protected ChangeListener workflowContainerChangeListener = new ChangeListener() {
        // Runs when the chosen container changes and rebuilds the view list; errors are reported
        // through the navigator instead of escaping the listener.
        public void onChange(ChangeEvent event) {
            try {
                updateViewCombo();
            } catch (Exception e) {
                Navigator.getNavigator().processErrors(e, true);
            }
        }
    };

    // ------------
    // Methods
    // ------------

    /**
     * Updates the list of views.
     * 
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    protected void updateViewCombo() throws Exception {
        IWorkflowContainer workflowContainer = null;
        AbstractField workflowContainerField = getDocument().getAbstractFieldByName(FIELD_WORKFLOW_CONTAINER);
        if (workflowContainerField != null) {
            workflowContainer = (IWorkflowContainer) workflowContainerField.getValue();
        }
        AbstractField viewNameField = getDocument().getAbstractFieldByName(FIELD_VIEW_NAME);

        if (viewNameField != null) {
            String viewName = (String) viewNameField.getValue();
            boolean viewNameExist = false;
            List<Option> viewOptions = new ArrayList<Option>();
            if (workflowContainer != null) {
                // Views are listed with the logged-on user's context, whereas the runtime
                // component looks its view up with the sysadmin context.
                Collection<IView> views = getWorkflowModule().getViews(getWorkflowModule().getLoggedOnUserContext(), workflowContainer);
                for (IView view : views) {
                    // Each view becomes an option made of its name and label, while the loop
                    // records whether the stored view name is among them.
                    if (!viewNameExist && StringUtils.isNotEmpty(viewName) && StringUtils.equals(view.getName(), viewName)) {
                        viewNameExist = true;
                    }
                    viewOptions.add(new Option(view.getName(), view.getLabel()));
                }
            }
            viewNameField.setList(viewOptions);
            // A stale choice is cleared: with viewName x and a new container offering only a and
            // b, the options become a and b and the value is set to null; an empty name or no
            // container also ends with null.
            if (!viewNameExist) {
                viewNameField.setValue(null);
            }
        }
    }
}
