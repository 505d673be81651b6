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
}
