/* Stand-in for the host platform, which is not available here: a view on a resource definition (a storage table). */
package com.galtefen.vdp.view.domain;

import com.galtefen.vdoc.sdk.interfaces.IScopeContainer;
import com.galtefen.vdp.catalog.domain.Catalog;

public class ResourceDefinitionView extends View {

	public ResourceDefinitionView(String name, Catalog catalog, IScopeContainer scope, byte[] xmlDefinition) {
		super(name, catalog, scope, xmlDefinition);
	}
}
