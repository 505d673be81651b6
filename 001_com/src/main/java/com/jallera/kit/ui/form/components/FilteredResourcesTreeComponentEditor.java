/*
 * Sets up a form editor so that its selector and view-name fields follow the form's context and
 * the chosen scope. onAfterLoad configures the two property selector fields with a scope URI and
 * quick-create context, passes the current level and project id to the scope selector, and fills
 * the view-name list once. It then relies on scopeChangeListener to rebuild that list through
 * updateViewCombo on every scope change. getFormStorage and getWorkflow resolve the parent form
 * either as a resource-definition form or as a workflow form. Errors are handed to the navigator's
 * processErrors instead of being thrown.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.vdoc.sdk.document.extensions.forms.BaseEditorExtension;
import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.form.domain.ResourceDefinitionForm;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FilteredResourcesTreeComponentEditor extends BaseEditorExtension {

	private static final Logger LOG = Logger.getLogger(FilteredResourcesTreeComponentEditor.class);

	public static final String PROPERTY_FILTER_LEVEL1 = "propertyFilterLevel1";

	public static final String PROPERTY_FILTER_LEVEL2 = "propertyFilterLevel2";

	public static final String FIELD_SCOPE = "scope";

	public static final String FIELD_VIEW_NAME = "viewName";

	@Override
	public boolean onAfterLoad() {
		super.onAfterLoad();
		// Each property field is configured on its own; a missing field or one whose default
		// widget is not a SelectorField is skipped without error.
		addScopeToProperty(PROPERTY_FILTER_LEVEL1);
		addScopeToProperty(PROPERTY_FILTER_LEVEL2);

		try {
			AbstractField scopeNameField = getDocument().getAbstractFieldByName(FIELD_SCOPE);
			if (scopeNameField != null) {
				// The listener is registered before the first updateViewCombo call below, so any
				// later scope change rebuilds the view list too.
				scopeNameField.addChangeListener(scopeChangeListener);
				// The field is looked up again by name and its default component cast to
				// SelectorInputComponent; a ClassCastException here is caught below and sent to
				// processErrors.
				SelectorInputComponent workflowContainerNameSelector = (SelectorInputComponent) ((SelectorInputComponent) getDocument()
						.getAbstractFieldByName(FIELD_SCOPE).getDefaultComponent());
				// getWorkflow is non-null only for a workflow form, so level and project come from
				// the workflow's catalog; otherwise they come from the resource definition's
				// catalog.
				if (getWorkflow() != null) {
					workflowContainerNameSelector.addParameter("current-level", getWorkflow().getCatalog());
					workflowContainerNameSelector.addParameter("current-project-id", getWorkflow().getCatalog()
							.getProject().getId());
				} else {
					workflowContainerNameSelector.addParameter("current-level", getFormStorage().getCatalog());
					workflowContainerNameSelector.addParameter("current-project-id", getFormStorage().getCatalog()
							.getProject().getId());

				}

			}

			// This runs even without a scope field; both scope values then stay null and the view
			// list is set to empty.
			updateViewCombo();
		} catch (Exception e) {
			// Errors are reported, but onAfterLoad still returns true.
			Navigator.getNavigator().processErrors(e, true);
		}
		return true;
	}

	protected ChangeListener scopeChangeListener = new ChangeListener() {
		public void onChange(ChangeEvent event) {
			try {
				updateViewCombo();
			} catch (Exception e) {
				Navigator.getNavigator().processErrors(e, true);
			}
		}
	};

	/**
	 * Rebuilds the view-name options from the scope field's value, which may be a workflow
	 * container or a resource definition; any other value gives an empty list. The current view
	 * name is kept only if a listed view has that name. For example, with value "orders" and views
	 * "all" and "orders" both become options and "orders" stays; with value "old" the field is
	 * cleared.
	 */
	protected void updateViewCombo() throws Exception {

		IWorkflowContainer workflowContainer = null;
		IResourceDefinition resourceDefinition = null;
		AbstractField scopeField = getDocument().getAbstractFieldByName(FIELD_SCOPE);
		if (scopeField != null) {
			if (scopeField.getValue() instanceof IWorkflowContainer) {
				workflowContainer = (IWorkflowContainer) scopeField.getValue();
			} else if (scopeField.getValue() instanceof IResourceDefinition) {
				resourceDefinition = (IResourceDefinition) scopeField.getValue();
			}
		}
		AbstractField viewNameField = getDocument().getAbstractFieldByName(FIELD_VIEW_NAME);
		if (viewNameField != null) {
			String viewName = (String) viewNameField.getValue();
			boolean viewNameExist = false;
			List<Option> viewOptions = new ArrayList<Option>();
			Collection<IView> views = new ArrayList<IView>();
			if (workflowContainer != null) {
				views = getWorkflowModule().getViews(getWorkflowModule().getLoggedOnUserContext(), workflowContainer);
			} else if (resourceDefinition != null) {
				views = getWorkflowModule().getViews(getWorkflowModule().getLoggedOnUserContext(), resourceDefinition);
			}
			for (IView view : views) {
				if (!viewNameExist) {
					if (StringUtils.isNotEmpty(viewName) && StringUtils.equals(view.getName(), viewName)) {
						viewNameExist = true;
					}
				}
				viewOptions.add(new Option(view.getName(), view.getLabel()));
			}
			viewNameField.setList(viewOptions);
			// An empty view name never matches, so it is also reset to null here.
			if (!viewNameExist) {
				viewNameField.setValue(null);
			}
		}

	}

	/**
	 * Makes the named property selector raise events, gives it a CSS class, sets its "scope"
	 * parameter and, when a quick-create value is present, adds the resource definition and
	 * workflow ids as quick-create context.
	 */
	private void addScopeToProperty(String propertyName) {
		AbstractField propertyField = getDocument().getAbstractFieldByName(propertyName);
		if ((propertyField != null) && ((((AbstractField) propertyField).getDefaultWidget()) instanceof SelectorField)) {
			try {
				SelectorField selector = (SelectorField) ((AbstractField) propertyField).getDefaultWidget();
				selector.setThrowEvents(true);
				selector.setCssClass("properties-panel");

				// A storage catalog or an internal resource definition uses the definition's own
				// protocol URI as scope; any other case uses the catalog's protocol URI.
				if (getFormStorage().getCatalog().isStorageCatalog()) {
					selector.getParameters().put("scope", getFormStorage().getProtocolURI());
				} else if (getFormStorage().isInternal()) {
					selector.getParameters().put("scope", getFormStorage().getProtocolURI());
				} else {
					selector.getParameters().put("scope", getFormStorage().getCatalog().getProtocolURI());
				}

				// Si le "quick-create" n'est pas défini, le contexte du quick-create n'est pas pris en compte
				if ((selector.getParameters().get("quick-create") != null)
						&& StringUtils.isNotEmpty((String) selector.getParameters().get("quick-create"))) {
					// get QuickCreateSubForm parameters to be usable to quickcreate db connectors subform
					if (getFormStorage() != null) {
						((CtlInputWidget) getDocument().getDefaultWidget(propertyName)).setQuickCreateContextParameter(
								"resourcedefinition", getFormStorage().getId().toLong());
					}
					// The workflow id is added only when the parent form has a workflow.
					if (getParentForm().getWorkflow() != null) {
						((CtlInputWidget) getDocument().getDefaultWidget(propertyName)).setQuickCreateContextParameter(
								"workflow", getParentForm().getWorkflow().getId().toLong());
					}
				}

			} catch (Exception e) {
				Navigator.getNavigator().processErrors(e, true);
			}
		}
	}

	/**
	 * Returns null without a parent form, the form's resource definition for a
	 * ResourceDefinitionForm, and otherwise the resource definition of the parent form's workflow.
	 */
	protected ResourceDefinition getFormStorage() throws Exception {
		return (getParentForm() != null) ? (getParentForm() instanceof ResourceDefinitionForm) ? ((ResourceDefinitionForm) getParentForm())
				.getResourceDefinition() : getParentForm().getWorkflow().getResourceDefinition()
				: null;
	}

	/**
	 * Returns null both without a parent form and for a ResourceDefinitionForm, which is what
	 * sends onAfterLoad to the resource-definition branch.
	 */
	protected Workflow getWorkflow() {
		return (getParentForm() != null) ? ((getParentForm() instanceof ResourceDefinitionForm) ? null
				: getParentForm().getWorkflow()) : null;
	}

}
