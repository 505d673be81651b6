/* Stand-in for the host platform, which is not available here: a view on a process (workflow container). */
package com.galtefen.vdp.view.domain;

import com.galtefen.vdoc.sdk.interfaces.IScopeContainer;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;

public class WorkflowContainerView extends View {

	public WorkflowContainerView(String name, Catalog catalog, IScopeContainer scope, byte[] xmlDefinition) {
		super(name, catalog, scope, xmlDefinition);
	}

	public WorkflowContainer getWorkflowContainer() {
		return (WorkflowContainer) getScope();
	}
}
