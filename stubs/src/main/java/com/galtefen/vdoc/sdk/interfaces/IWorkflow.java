/* Stand-in for the host platform, which is not available here: a version of a process. */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;

public interface IWorkflow extends IScopeContainer {

	IWorkflowContainer getWorkflowContainer();

	ICatalog getCatalog();

	Collection<? extends ITask> getTasks();

	/** The task of that name, or null. */
	ITask getTask(String name);

	ITask getFirstManualTask();

	int getLifeCycleStatus();

	IStorageKey getId();
}
