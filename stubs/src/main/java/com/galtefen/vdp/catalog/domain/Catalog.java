/* Stand-in for the host platform, which is not available here: a catalog of a project. */
package com.galtefen.vdp.catalog.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;

public class Catalog extends BaseDomain implements ICatalog {

	private final Project project;

	public Catalog(String name, Project project) {
		super("catalog", name);
		this.project = project;
	}

	public Project getProject() {
		return project;
	}
}
