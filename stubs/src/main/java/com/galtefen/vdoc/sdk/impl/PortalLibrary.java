/* Stand-in for the host platform, which is not available here: a document library of an organization. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.ILibrary;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;

public class PortalLibrary extends BaseDomain implements ILibrary {

	private final IOrganization organization;

	public PortalLibrary(String name, IOrganization organization) {
		super("library", name);
		this.organization = organization;
	}

	public IOrganization getOrganization() {
		return organization;
	}

	private final java.util.List<com.galtefen.vdoc.sdk.interfaces.IResourceDefinition> fileDefinitions = new java.util.ArrayList<>();

	/** The resource definitions a file of the library may take (the data file's fileDefinitions). */
	@Override
	public java.util.Collection<com.galtefen.vdoc.sdk.interfaces.IResourceDefinition> getFileDefinitions() {
		return fileDefinitions;
	}
}
