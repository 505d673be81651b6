/* Stand-in for the host platform, which is not available here: an inlet of the workflow graph, the way into a transition out of a task, and whether the user confirms it on a validation page first. */
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;

public abstract class TransitionInlet extends BaseDomain {

	private boolean needValidation;

	protected TransitionInlet(String kind, String name) {
		super(kind, name);
	}

	/** The task the transition leaves, or null for an inlet that leaves none. */
	public Task getTask() {
		return null;
	}

	public boolean isNeedValidation() {
		return needValidation;
	}

	public void setNeedValidation(boolean needValidation) {
		this.needValidation = needValidation;
	}
}
