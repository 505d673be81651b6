/* Stand-in for the host platform, which is not available here: the resource definition of a workflow. */
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdp.catalog.domain.Catalog;

public class ProcessResourceDefinition extends ResourceDefinition {

	public ProcessResourceDefinition(String name, Catalog catalog) {
		super(name, catalog);
	}
}
