/* Stand-in for the host platform, which is not available here: the host's own object of a workflow instance (what getNativeObject() gives): its task instances and its row of the resources table. */
package com.galtefen.vdp.workflow.domain;

import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.ui.core.document.CoreDocument;

import java.util.List;

import standin.Store;

public abstract class WorkflowInstance extends ProcessResource implements com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance {

	protected WorkflowInstance(String kind, String name, CoreDocument document) {
		super(kind, name, document);
	}

	public abstract Workflow getWorkflow();

	/** The task instances of the instance (action, decision and others), in the order they were stored. */
	public List<TaskInstance> getTaskInstances() {
		return Store.get().all(TaskInstance.class, taskInstance -> taskInstance.getWorkflowInstance() == this);
	}

	/** The row of the resources table that holds the instance's values: the stand-in's instance holds them itself, so the row's id is its id. */
	public WorkflowInstance getResourceTable() {
		return this;
	}

	/** Computes anew the values the workflow derives from the instance's values: the stand-in's workflows derive none. */
	public void calculateWorkflowValues() {
	}
}
