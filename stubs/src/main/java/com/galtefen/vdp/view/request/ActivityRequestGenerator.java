/* Stand-in for the host platform, which is not available here: the rows of a view on tasks: the workflow instances waiting
 * on a task of the scope. */
package com.galtefen.vdp.view.request;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.IScopeContainer;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.views.query.Definition;

import java.util.List;
import java.util.Map;

import standin.Store;

public class ActivityRequestGenerator extends BaseRequestGenerator {

	public ActivityRequestGenerator(Definition definition, User user, Map<String, Object> parameters) {
		super(definition, user, parameters);
	}

	@Override
	protected List<ProcessWorkflowInstance> candidates(IScopeContainer scope) {
		return Store.get().all(ProcessWorkflowInstance.class, instance -> !Store.get().all(TaskInstance.class, task -> task.isActive()
				&& task.getWorkflowInstance() == instance
				&& (task.getTask() == scope || inScope(((Task) task.getTask()).getWorkflow(), scope))).isEmpty());
	}
}
