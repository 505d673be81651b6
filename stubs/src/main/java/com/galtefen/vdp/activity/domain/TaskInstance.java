/* Stand-in for the host platform, which is not available here: a task instance of a workflow instance: started (active) or ended. */
package com.galtefen.vdp.activity.domain;

import standin.Store;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;

import com.galtefen.vdoc.sdk.Modules;

import com.galtefen.vdoc.directory.domain.User;

import com.galtefen.vdoc.sdk.interfaces.IUser;

import java.util.ArrayList;

import java.util.List;

import java.util.Collection;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.graph.domain.Task;

import java.util.Date;

public class TaskInstance extends BaseDomain implements ITaskInstance {

	private final Task task;
	private final IWorkflowInstance workflowInstance;
	private final Date createdDate;
	private final Date maxEndedDate;
	private boolean active;

	public TaskInstance(Task task, IWorkflowInstance workflowInstance, Date createdDate, Date maxEndedDate, boolean active) {
		super("taskInstance", task.getName());
		this.task = task;
		this.workflowInstance = workflowInstance;
		this.createdDate = createdDate;
		this.maxEndedDate = maxEndedDate;
		this.active = active;
	}

	@Override
	public ITask getTask() {
		return task;
	}

	public IWorkflowInstance getWorkflowInstance() {
		return workflowInstance;
	}

	@Override
	public Date getCreatedDate() {
		return createdDate;
	}

	@Override
	public Date getMaxEndedDate() {
		return maxEndedDate;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public Collection<IUser> getOperators() {
		List<IUser> operators = new ArrayList<>();
		for (User user : Store.get().all(User.class, user -> true)) {
			try {
				if (task.getOperatorRole() != null && Modules.getWorkflowModule().isMemberOf(user, task.getOperatorRole(), true)) {
					operators.add(user);
				}
			}
			catch (ModuleException e) {
				throw new IllegalStateException(e);
			}
		}
		return operators;
	}
}
