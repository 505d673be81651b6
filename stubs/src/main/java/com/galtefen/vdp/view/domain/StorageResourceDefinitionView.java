/* Stand-in for the host platform, which is not available here: a view on a storage table. */
package com.galtefen.vdp.view.domain;

import com.galtefen.vdoc.sdk.interfaces.IScopeContainer;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.ResourceDefinition;

public class StorageResourceDefinitionView extends ResourceDefinitionView {

	public StorageResourceDefinitionView(String name, Catalog catalog, IScopeContainer scope, byte[] xmlDefinition) {
		super(name, catalog, scope, xmlDefinition);
	}

	public ResourceDefinition getResourceDefinition() {
		return (ResourceDefinition) getScope();
	}
}
