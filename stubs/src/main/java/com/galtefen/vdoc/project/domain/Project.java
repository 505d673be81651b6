/* Stand-in for the host platform, which is not available here: a project of an organization. */
package com.galtefen.vdoc.project.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.sdk.interfaces.IProject;

public class Project extends BaseDomain implements IProject {

	private final Organization organization;

	public Project(String name, Organization organization) {
		super("project", name);
		this.organization = organization;
	}

	public Organization getOrganization() {
		return organization;
	}
}
