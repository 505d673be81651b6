/* Stand-in for the host platform, which is not available here: the host core's managers of agents, configurations, the directory
 * and projects. */
package com.galtefen.vdoc;

import com.galtefen.vdoc.agent.domain.Agent;
import com.galtefen.vdoc.configuration.domain.Configuration;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.IAgent;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.interfaces.IUser;

import java.util.ArrayList;
import java.util.Collection;

import standin.Store;

public class VDocManagers {

	public static EngineManager getEngineManager() {
		return new EngineManager();
	}

	/** The engine: the queue of events waiting for their triggers. */
	public static class EngineManager {

		/** The queued events of that trigger for the object of that URI. */
		public Collection<com.galtefen.vdoc.engine.domain.QueueEvent> getEnqueuedEventsByObjectUriAndTrigger(String objectUri, String triggerName) {
			Collection<com.galtefen.vdoc.engine.domain.QueueEvent> events = new ArrayList<>();
			for (com.galtefen.vdoc.engine.domain.QueueEvent event : Store.get().getQueue()) {
				if (java.util.Objects.equals(objectUri, event.getObjectUri()) && triggerName.equals(event.getTriggerName())) {
					events.add(event);
				}
			}
			return events;
		}
	}

	public static AgentManager getAgentManager() {
		return new AgentManager();
	}

	public static ConfigurationManager getConfigurationManager() {
		return new ConfigurationManager();
	}

	public static DirectoryManager getDirectoryManager() {
		return new DirectoryManager();
	}

	public static ProjectManager getProjectManager() {
		return new ProjectManager();
	}

	public static class AgentManager {

		public Collection<IAgent> getAgents() {
			return new ArrayList<>(Store.get().all(Agent.class));
		}
	}

	public static class ConfigurationManager {

		public Configuration getConfigurationByName(String name) {
			return Store.get().find(Configuration.class, name);
		}
	}

	public static class DirectoryManager {

		/** The user of that login, or null. */
		public IUser getUser(String login) {
			return Store.get().find(User.class, login);
		}

		public Organization getOrganization(String name) {
			return Store.get().find(Organization.class, name);
		}

		public com.galtefen.vdoc.directory.domain.Localization getLocalization(String name) {
			return Store.get().find(com.galtefen.vdoc.directory.domain.Localization.class, name);
		}

		public IUser getSysadmin() {
			return Store.get().find(User.class, "sysadmin");
		}
	}

	public static class ProjectManager {

		/** The project of that name in the organization (null: a system project, of no organization). */
		public IProject getProjectByName(String name, Organization organization) {
			return Store.get().first(Project.class, project -> project.getName().equals(name) && project.getOrganization() == organization);
		}
	}

	public static ConnectorManager getConnectorManager() {
		return new ConnectorManager();
	}

	/** The connection definitions of the data file. */
	public static class ConnectorManager {

		/** The definition of that id (its storage key as text), or null. */
		public com.galtefen.vdoc.connector.domain.ConnectionDefinition getConnectionDefinition(String id) {
			Object definition = Store.get().byProtocolURI("uri://vdoc/connectionDefinition/" + id);
			return definition instanceof com.galtefen.vdoc.connector.domain.ConnectionDefinition ? (com.galtefen.vdoc.connector.domain.ConnectionDefinition) definition : null;
		}

		public com.galtefen.vdoc.connector.domain.ConnectionDefinition getConnectionDefinitionByName(String name) {
			return Store.get().find(com.galtefen.vdoc.connector.domain.ConnectionDefinition.class, name);
		}
	}
}
