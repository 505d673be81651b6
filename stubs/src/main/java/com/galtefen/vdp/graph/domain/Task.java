/* Stand-in for the host platform, which is not available here: a task of a workflow. */
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdp.workflow.domain.Workflow;

public class Task extends BaseDomain implements ITask {

	private final Workflow workflow;

	public Task(String name, Workflow workflow) {
		super("task", name);
		this.workflow = workflow;
	}

	public Workflow getWorkflow() {
		return workflow;
	}
}
