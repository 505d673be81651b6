/* Stand-in for the host platform, which is not available here: a task instance of a workflow instance. */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;

import java.util.Date;

public interface ITaskInstance {

	ITask getTask();

	/** The workflow instance the task instance belongs to. */
	IWorkflowInstance getWorkflowInstance();

	Date getCreatedDate();

	Date getMaxEndedDate();

	/** When the task instance was ended, or null while it runs. */
	default Date getEndedDate() {
		return null;
	}

	/** The users who may act on the task: the members of its operator role. */
	Collection<IUser> getOperators();
}
