/* Stand-in for the host platform, which is not available here: a task of a workflow: its operator role, actions and form. */
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IOperatorRole;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.util.List;

import standin.Store;

public class Task extends BaseDomain implements ITask {

	private final Workflow workflow;
	private IOperatorRole operatorRole;
	private Form form;

	public Task(String name, Workflow workflow) {
		super("task", name);
		this.workflow = workflow;
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	@Override
	public IOperatorRole getOperatorRole() {
		return operatorRole;
	}

	public void setOperatorRole(IOperatorRole operatorRole) {
		this.operatorRole = operatorRole;
	}

	@Override
	public List<Action> getActions() {
		return Store.get().all(Action.class, action -> action.getTask() == this);
	}

	@Override
	public Form getForm() {
		return form;
	}

	public void setForm(Form form) {
		this.form = form;
	}

	@Override
	public Action getAction(String name) {
		return getActions().stream().filter(action -> action.getName().equals(name)).findFirst().orElse(null);
	}
}
