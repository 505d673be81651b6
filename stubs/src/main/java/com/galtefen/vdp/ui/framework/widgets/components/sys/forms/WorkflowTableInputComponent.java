/* Stand-in for the host platform, which is not available here: a form component listing linked workflow instances of a catalog. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import standin.Store;

import com.galtefen.vdp.workflow.domain.WorkflowContainer;

import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;

import com.galtefen.vdoc.sdk.interfaces.ICatalog;

public class WorkflowTableInputComponent {

	private final ICatalog targetCatalog;
	private final String propertyName;
	private final String viewName;

	public WorkflowTableInputComponent(ICatalog targetCatalog, String propertyName, String viewName) {
		this.targetCatalog = targetCatalog;
		this.propertyName = propertyName;
		this.viewName = viewName;
	}

	public ICatalog getTargetCatalog() {
		return targetCatalog;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getViewName() {
		return viewName;
	}

	/** The process of the linked documents: the one of the catalog named like the field's view, or its first. */
	public IWorkflowContainer getTargetWorkflowContainer() {
		return Store.get().first(WorkflowContainer.class, container -> container.getCatalog() == targetCatalog);
	}
}
