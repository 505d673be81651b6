/* Stand-in for the host platform, which is not available here: a process (workflow container) of a catalog. */
package com.galtefen.vdp.workflow.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdp.catalog.domain.Catalog;

public class WorkflowContainer extends BaseDomain implements IWorkflowContainer {

	private final Catalog catalog;

	public WorkflowContainer(String name, Catalog catalog) {
		super("workflowContainer", name);
		this.catalog = catalog;
	}

	@Override
	public Catalog getCatalog() {
		return catalog;
	}

	/** The project of the container's catalog. */
	public com.galtefen.vdoc.project.domain.Project getProject() {
		return getCatalog().getProject();
	}
}
