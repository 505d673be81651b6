/* Stand-in for the host platform, which is not available here: a version of a process. */
package com.galtefen.vdp.workflow.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;

public class Workflow extends BaseDomain implements IWorkflow {

	private final WorkflowContainer workflowContainer;

	public Workflow(String name, WorkflowContainer workflowContainer) {
		super("workflow", name);
		this.workflowContainer = workflowContainer;
	}

	public WorkflowContainer getWorkflowContainer() {
		return workflowContainer;
	}
}
