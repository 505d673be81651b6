/* Stand-in for the host platform, which is not available here: a row of a table field of another resource. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdp.ui.core.document.CoreDocument;

public class ProcessLinkedResource extends ProcessResource implements ILinkedResource {

	private final ProcessResource parent;

	public ProcessLinkedResource(String name, ProcessResource parent) {
		super("linkedResource", name, new CoreDocument());
		this.parent = parent;
	}

	public ProcessResource getParent() {
		return parent;
	}

	@Override
	public ICatalog getCatalog() {
		return parent.getCatalog();
	}
}
