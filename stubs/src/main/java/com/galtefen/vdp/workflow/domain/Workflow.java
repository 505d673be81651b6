/* Stand-in for the host platform, which is not available here: a version of a process: its resource definition, its tasks (the
 * first is the first manual task), its script and its life-cycle status. */
package com.galtefen.vdp.workflow.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.resource.domain.ProcessResourceDefinition;

import java.util.List;

import standin.Store;

/**
 * Holds a process version's container, resource definition, script bytes and status, and finds its
 * tasks by scanning the shared store for tasks of this very object, taking the first as the first
 * manual task.
 */
public class Workflow extends BaseDomain implements IWorkflow {

	private final WorkflowContainer workflowContainer;
	private final ProcessResourceDefinition resourceDefinition;
	private byte[] jScript = new byte[0];
	private int lifeCycleStatus = 3;

	public Workflow(String name, WorkflowContainer workflowContainer) {
		super("workflow", name);
		this.workflowContainer = workflowContainer;
		this.resourceDefinition = new ProcessResourceDefinition(name, workflowContainer.getCatalog());
	}

	@Override
	public WorkflowContainer getWorkflowContainer() {
		return workflowContainer;
	}

	@Override
	public com.galtefen.vdp.catalog.domain.Catalog getCatalog() {
		return workflowContainer.getCatalog();
	}

	public ProcessResourceDefinition getResourceDefinition() {
		return resourceDefinition;
	}

	@Override
	public List<Task> getTasks() {
		return Store.get().all(Task.class, task -> task.getWorkflow() == this);
	}

	@Override
	public Task getTask(String name) {
		return Store.get().first(Task.class, task -> task.getWorkflow() == this && task.getName().equals(name));
	}

	@Override
	public Task getFirstManualTask() {
		List<Task> tasks = getTasks();
		return tasks.isEmpty() ? null : tasks.get(0);
	}

	public byte[] getJScript() {
		return jScript;
	}

	public void setJScript(byte[] jScript) {
		this.jScript = jScript;
	}

	@Override
	public int getLifeCycleStatus() {
		return lifeCycleStatus;
	}

	public void setLifeCycleStatus(int lifeCycleStatus) {
		this.lifeCycleStatus = lifeCycleStatus;
	}
}
