/* Stand-in for the host platform, which is not available here: a workflow instance of a workflow. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.workflow.domain.Workflow;

public class ProcessWorkflowInstance extends ProcessResource implements IWorkflowInstance {

	private final Workflow workflow;

	public ProcessWorkflowInstance(String name, Workflow workflow) {
		super("workflowInstance", name, new CoreDocument());
		this.workflow = workflow;
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	@Override
	public ICatalog getCatalog() {
		return workflow.getWorkflowContainer().getCatalog();
	}
}
