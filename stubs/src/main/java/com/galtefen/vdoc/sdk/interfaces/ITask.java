/* Stand-in for the host platform, which is not available here: a task of a workflow. */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;

public interface ITask extends IScopeContainer {

	IOperatorRole getOperatorRole();

	/** The actions of the task; untyped, as the host gives them: callers read them as IAction. */
	@SuppressWarnings("rawtypes")
	Collection getActions();

	IForm getForm();

	IAction getAction(String name);

	IWorkflow getWorkflow();
}
