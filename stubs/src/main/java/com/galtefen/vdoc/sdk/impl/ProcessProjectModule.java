/* Stand-in for the host platform, which is not available here: the project module. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.modules.IProjectModule;

public class ProcessProjectModule extends ProcessModule implements IProjectModule {

	@Override
	public IProject getProject(IContext context, String name, IOrganization organization) {
		return store().first(Project.class, project -> project.getName().equals(name) && project.getOrganization() == organization);
	}

	@Override
	public IProject getProject(com.galtefen.vdoc.sdk.interfaces.IStorageKey id) {
		return byId(Project.class, "project", id);
	}

	@Override
	public java.util.Collection<Project> getProjects(IContext context) {
		return store().all(Project.class);
	}
}
