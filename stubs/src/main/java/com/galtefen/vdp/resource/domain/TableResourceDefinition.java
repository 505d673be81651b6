/* Stand-in for the host platform, which is not available here: the definition of the rows of a table field. */
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.sdk.interfaces.ILinkedResourceDefinition;
import com.galtefen.vdp.catalog.domain.Catalog;

public class TableResourceDefinition extends ResourceDefinition implements ILinkedResourceDefinition {

	public TableResourceDefinition(String name, Catalog catalog) {
		super(name, catalog);
	}
}
