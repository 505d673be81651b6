/* Stand-in for the host platform, which is not available here: the host core's services: projects. */
package com.galtefen.vdoc;

import com.galtefen.vdoc.engine.domain.QueueEvent;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import standin.Store;

public class VDocServices {

	public static ProjectService getProjectService() {
		return new ProjectService();
	}

	public static TriggerService getTriggerService() {
		return new TriggerService();
	}

	/** Queues events for the event triggers; the launcher runs the queue after the hook. */
	public static class TriggerService {

		public Collection<QueueEvent> triggerEvent(IContext context, String triggerName, String methodName, boolean asynchronous, int delay, Serializable[] arguments) {
			QueueEvent event = new QueueEvent(triggerName, methodName);
			Store.get().getQueue().add(event);
			return List.of(event);
		}
	}

	public static class ProjectService {

		public Collection<Project> getProjectsAndSystemProjects(IContext context) {
			return Store.get().all(Project.class);
		}
	}
}
