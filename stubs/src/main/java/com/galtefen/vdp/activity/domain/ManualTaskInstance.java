/* Stand-in for the host platform, which is not available here: the task instance of a manual task, with the operator who ended it. */
package com.galtefen.vdp.activity.domain;

import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.graph.domain.Task;

import java.util.Date;

public class ManualTaskInstance extends BaseManualTaskInstance {

	private IUser fulfiller;
	private Date endedDate;

	public ManualTaskInstance(Task task, IWorkflowInstance workflowInstance, Date createdDate, Date maxEndedDate, boolean active) {
		super(task, workflowInstance, createdDate, maxEndedDate, active);
	}

	/** The operator who ended the task instance, or null while it runs. */
	public IUser getFulfiller() {
		return fulfiller;
	}

	public Date getEndedDate() {
		return endedDate;
	}

	private final java.util.List<com.galtefen.vdp.activity.structures.ManualActionDesc> actions = new java.util.ArrayList<>();

	/** Ends the task instance: by that operator, now, with the action of that name (recorded among its actions). */
	public void end(IUser fulfiller, String actionName) {
		this.fulfiller = fulfiller;
		this.endedDate = new Date();
		setActive(false);
		actions.add(new com.galtefen.vdp.activity.structures.ManualActionDesc(actionName, endedDate, fulfiller, fulfiller, null, (Task) getTask()));
	}

	/** The actions done on the task instance, oldest first. */
	public java.util.List<com.galtefen.vdp.activity.structures.ManualActionDesc> getActions() {
		return actions;
	}

	/** 2 while the task instance runs, 32 once ended. */
	public int getStatus() {
		return isActive() ? 2 : 32;
	}

	/** The operators who may end the task instance. */
	public java.util.Collection<TaskOperators> getTaskOperators() {
		java.util.List<TaskOperators> operators = new java.util.ArrayList<>();
		for (IUser user : getOperators()) {
			operators.add(new TaskOperators(user));
		}
		return operators;
	}
}
