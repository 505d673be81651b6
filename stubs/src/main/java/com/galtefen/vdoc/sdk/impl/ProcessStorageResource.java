/* Stand-in for the host platform, which is not available here: a row of a storage table. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.document.CoreDocument;

public class ProcessStorageResource extends ProcessResource implements IStorageResource {

	private final ResourceDefinition definition;

	public ProcessStorageResource(String name, ResourceDefinition definition) {
		super("resource", name, new CoreDocument());
		this.definition = definition;
	}

	@Override
	public ResourceDefinition getDefinition() {
		return definition;
	}

	@Override
	public ICatalog getCatalog() {
		return definition.getCatalog();
	}
}
