/* Stand-in for the host platform, which is not available here: a task of a workflow. */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;

public interface ITask extends IScopeContainer {

	IOperatorRole getOperatorRole();

	Collection<? extends IAction> getActions();

	IForm getForm();
}
