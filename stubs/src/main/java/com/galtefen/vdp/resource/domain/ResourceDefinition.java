/* Stand-in for the host platform, which is not available here: a resource definition: a storage table of a catalog. */
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdp.catalog.domain.Catalog;

public class ResourceDefinition extends BaseDomain implements IResourceDefinition {

	private final Catalog catalog;

	public ResourceDefinition(String name, Catalog catalog) {
		super("resourceDefinition", name);
		this.catalog = catalog;
	}

	public Catalog getCatalog() {
		return catalog;
	}
}
