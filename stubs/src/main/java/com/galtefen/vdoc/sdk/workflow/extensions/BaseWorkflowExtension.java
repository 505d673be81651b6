/* Stand-in for the host platform, which is not available here: base of the workflow extensions, which the engine calls as task instances are created, given their operators and ended. */
package com.galtefen.vdoc.sdk.workflow.extensions;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;

import java.util.List;

public abstract class BaseWorkflowExtension {

	/** The operators of a new task instance: those given (the engine's own choice). */
	public List<IUser> onEvaluateOperators(ITaskInstance taskInstance, List<IUser> users) {
		return users;
	}

	/** A task instance was created. */
	public void onCreateTaskInstance(ITaskInstance taskInstance) {
	}

	/** A task instance was ended through the transition (action) of that name. */
	public void onTerminateTaskInstance(ITaskInstance taskInstance, String transitionName) {
	}

	public IWorkflowModule getWorkflowModule() {
		return Modules.getWorkflowModule();
	}
}
