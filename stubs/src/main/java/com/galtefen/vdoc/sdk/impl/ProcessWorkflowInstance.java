/* Stand-in for the host platform, which is not available here: a workflow instance of a workflow, with its history. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.security.domain.Permission;
import com.galtefen.vdoc.security.domain.SecurityController;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import standin.Store;

public class ProcessWorkflowInstance extends WorkflowInstance implements IWorkflowInstance {

	private final Workflow workflow;
	private final ResourceHistory history = new ResourceHistory();
	private IWorkflowInstance parentInstance;
	/** 2: started, 32: terminated, 128: aborted. */
	private int status = 2;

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

	/** The user in the sys_Creator field, or null when it holds none. */
	@Override
	public IUser getCreatedBy() {
		return getValue("sys_Creator") instanceof IUser ? (IUser) getValue("sys_Creator") : null;
	}

	/** The host's own object of the instance: in the stand-in, the instance itself. */
	@Override
	public WorkflowInstance getNativeObject() {
		return this;
	}

	/** The permissions granted on the instance, in the order they were granted. */
	public List<Permission> getPermissions() {
		return new SecurityController(this).getPermissions();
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

	/** The started task instance of the document, or null. */
	public ITaskInstance getCurrentTaskInstance(IContext context) {
		return Store.get().first(TaskInstance.class, task -> task.isActive() && task.getWorkflowInstance() == this);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	private final List<IUser> lockedBy = new ArrayList<>();

	/** Locks the document for that user, as editing it does. */
	public void lock(IUser user) {
		lockedBy.add(user);
	}

	@Override
	public boolean isLocked(IContext context) {
		return !lockedBy.isEmpty();
	}

	@Override
	public Collection<IUser> lockedBy(IContext context) {
		return new ArrayList<>(lockedBy);
	}

	@Override
	public void lock(IContext context, int minutes) {
		if (lockedBy.isEmpty()) {
			lock(context.getUser());
			Store.get().record("locked " + getName() + " for " + context.getUser().getName() + " (" + minutes + " min)");
		}
	}

	@Override
	public void addLinkedResource(ILinkedResource linkedResource) {
		String field = linkedResource.getDefinition().getName();
		java.util.List<ILinkedResource> rows = new ArrayList<>(getLinkedResources(field));
		rows.add(linkedResource);
		setValue(field, rows);
	}

	@Override
	public void unlock(IContext context) {
		lockedBy.remove(context.getUser());
		Store.get().record("unlocked " + getName());
	}
}
