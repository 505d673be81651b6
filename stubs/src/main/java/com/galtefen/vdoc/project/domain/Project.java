/* Stand-in for the host platform, which is not available here: a project of an organization, with its user configuration. */
package com.galtefen.vdoc.project.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.sdk.interfaces.IProject;

public class Project extends BaseDomain implements IProject {

	private final Organization organization;
	private byte[] userConfiguration;

	public Project(String name, Organization organization) {
		super("project", name);
		this.organization = organization;
	}

	public Organization getOrganization() {
		return organization;
	}

	public byte[] getUserConfiguration() {
		return userConfiguration;
	}

	public void setUserConfiguration(byte[] userConfiguration) {
		this.userConfiguration = userConfiguration;
	}
}
