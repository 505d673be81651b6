/* Stand-in for the host platform, which is not available here: the host core's services: projects. */
package com.galtefen.vdoc;

import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import java.util.Collection;

import standin.Store;

public class VDocServices {

	public static ProjectService getProjectService() {
		return new ProjectService();
	}

	public static class ProjectService {

		public Collection<Project> getProjectsAndSystemProjects(IContext context) {
			return Store.get().all(Project.class);
		}
	}
}
