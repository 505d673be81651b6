/* Stand-in for the host platform, which is not available here: an instance of an action task: whom it is addressed to and who fulfilled it. */
package com.galtefen.vdp.activity.domain;

import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.graph.domain.Task;

import java.util.Date;

public class ActionTaskInstance extends TaskInstance {

	private final IUser addressee;
	private final IUser fulfiller;

	/** The fulfiller is null while nobody has done the task. */
	public ActionTaskInstance(Task task, IWorkflowInstance workflowInstance, Date createdDate, Date maxEndedDate, boolean active, IUser addressee, IUser fulfiller) {
		super(task, workflowInstance, createdDate, maxEndedDate, active);
		this.addressee = addressee;
		this.fulfiller = fulfiller;
	}

	public IUser getAddressee() {
		return addressee;
	}

	public IUser getFulfiller() {
		return fulfiller;
	}
}
