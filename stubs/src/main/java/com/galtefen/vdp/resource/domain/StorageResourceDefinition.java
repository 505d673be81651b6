/* Stand-in for the host platform, which is not available here: the definition of a storage table. */
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdp.catalog.domain.Catalog;

public class StorageResourceDefinition extends ResourceDefinition implements com.galtefen.vdoc.sdk.interfaces.IStorageResourceDefinition {

	public StorageResourceDefinition(String name, Catalog catalog) {
		super(name, catalog);
	}
}
