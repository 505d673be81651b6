/* Stand-in for the host platform, which is not available here: a workflow instance of a workflow, with its history. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProcessWorkflowInstance extends ProcessResource implements IWorkflowInstance {

	private final Workflow workflow;
	private final ResourceHistory history = new ResourceHistory();
	private IWorkflowInstance parentInstance;

	public ProcessWorkflowInstance(String name, Workflow workflow) {
		super("workflowInstance", name, new CoreDocument());
		this.workflow = workflow;
	}

	@Override
	public Workflow getWorkflow() {
		return workflow;
	}

	@Override
	public ResourceDefinition getDefinition() {
		return workflow.getResourceDefinition();
	}

	@Override
	public ICatalog getCatalog() {
		return workflow.getWorkflowContainer().getCatalog();
	}

	@Override
	public ResourceHistory getHistory() {
		return history;
	}

	/** The instance whose field links to this one, if any. */
	@Override
	public IWorkflowInstance getParentInstance() {
		return parentInstance;
	}

	/** Links the instances to this one through the field. */
	@Override
	public void addLinkedWorkflowInstances(String propertyName, List<IWorkflowInstance> instances) {
		for (IWorkflowInstance instance : instances) {
			((ProcessWorkflowInstance) instance).parentInstance = this;
		}
		setValue(propertyName, new ArrayList<>(instances));
	}

	/** The workflow instances a field links to. */
	@Override
	public Collection<IWorkflowInstance> getLinkedWorkflowInstances(String propertyName) {
		List<IWorkflowInstance> instances = new ArrayList<>();
		if (getValue(propertyName) instanceof Collection) {
			for (Object instance : (Collection<?>) getValue(propertyName)) {
				instances.add((IWorkflowInstance) instance);
			}
		}
		return instances;
	}
}
