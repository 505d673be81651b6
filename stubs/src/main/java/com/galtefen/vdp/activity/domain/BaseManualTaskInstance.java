/* Stand-in for the host platform, which is not available here: a task instance of a manual task (one done by an operator). */
package com.galtefen.vdp.activity.domain;

import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.graph.domain.Task;

import java.util.Date;

public abstract class BaseManualTaskInstance extends TaskInstance {

	protected BaseManualTaskInstance(Task task, IWorkflowInstance workflowInstance, Date createdDate, Date maxEndedDate, boolean active) {
		super(task, workflowInstance, createdDate, maxEndedDate, active);
	}
}
