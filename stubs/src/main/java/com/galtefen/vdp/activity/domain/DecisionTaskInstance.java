/* Stand-in for the host platform, which is not available here: an instance of a decision task: its choices, each with its addressee and fulfiller. */
package com.galtefen.vdp.activity.domain;

import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.graph.domain.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DecisionTaskInstance extends TaskInstance {

	private final List<Choice> choices;

	public DecisionTaskInstance(Task task, IWorkflowInstance workflowInstance, Date createdDate, Date maxEndedDate, boolean active, List<Choice> choices) {
		super(task, workflowInstance, createdDate, maxEndedDate, active);
		this.choices = new ArrayList<>(choices);
	}

	public List<Choice> getChoices() {
		return choices;
	}
}
