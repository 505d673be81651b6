/* Stand-in for the host platform, which is not available here: an action (a way out) of a task, with its form. */
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.form.domain.TransitionInletForm;

public class Action extends TransitionInletForm implements IAction {

	private final Task task;
	private Form form;
	/** The task the action leads to; none ends the document. */
	private Task target;

	public Action(String name, Task task) {
		super("action", name);
		this.task = task;
	}

	public Task getTask() {
		return task;
	}

	public Form getForm() {
		return form;
	}

	public void setForm(Form form) {
		this.form = form;
	}

	public Task getTarget() {
		return target;
	}

	public void setTarget(Task target) {
		this.target = target;
	}
}
