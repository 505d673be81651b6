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

	public static DirectoryService getDirectoryService() {
		return new DirectoryService();
	}

	/** The directory: organizations, groups and users, by name and by organization. */
	public static class DirectoryService {

		public com.galtefen.vdoc.directory.domain.Organization getOrganizationByName(IContext context, String name) {
			return Store.get().find(com.galtefen.vdoc.directory.domain.Organization.class, name);
		}

		public com.galtefen.vdoc.directory.domain.Group getGroupByName(IContext context, String name, com.galtefen.vdoc.directory.domain.Organization organization) {
			return Store.get().first(com.galtefen.vdoc.directory.domain.Group.class, group -> group.getName().equals(name) && group.getOrganization() == organization);
		}

		/** The organizations directly under that one. */
		public com.galtefen.vdoc.core.domain.QueryResult<com.galtefen.vdoc.directory.domain.Organization> getOrganizations(IContext context, com.galtefen.vdoc.directory.domain.Organization parent) {
			return com.galtefen.vdoc.core.domain.QueryResult.of(Store.get().all(com.galtefen.vdoc.directory.domain.Organization.class, organization -> organization.getParent() == parent));
		}

		/** The groups of that organization itself. */
		public com.galtefen.vdoc.core.domain.QueryResult<com.galtefen.vdoc.directory.domain.Group> getGroupsInOrganization(IContext context, com.galtefen.vdoc.directory.domain.Organization organization) {
			return com.galtefen.vdoc.core.domain.QueryResult.of(Store.get().all(com.galtefen.vdoc.directory.domain.Group.class, group -> group.getOrganization() == organization));
		}

		/** The users of that organization itself. */
		public com.galtefen.vdoc.core.domain.QueryResult<com.galtefen.vdoc.directory.domain.User> getUsersByOrganization(IContext context, com.galtefen.vdoc.directory.domain.Organization organization) {
			return com.galtefen.vdoc.core.domain.QueryResult.of(Store.get().all(com.galtefen.vdoc.directory.domain.User.class, user -> user.getOrganization() == organization));
		}
	}

	public static TriggerService getTriggerService() {
		return new TriggerService();
	}

	/** Queues events for the event triggers; the launcher runs the queue after the hook. */
	public static class TriggerService {

		public Collection<QueueEvent> triggerEvent(IContext context, String triggerName, String methodName, boolean asynchronous, int delay) {
			return triggerEvent(context, triggerName, methodName, asynchronous, delay, new Serializable[0]);
		}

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
