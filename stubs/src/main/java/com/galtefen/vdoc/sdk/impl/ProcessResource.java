/* Stand-in for the host platform, which is not available here: base of the resources: their values are the fields of their document. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdp.ui.core.document.CoreDocument;

public abstract class ProcessResource extends BaseDomain implements IResource {

	private final CoreDocument document;

	protected ProcessResource(String kind, String name, CoreDocument document) {
		super(kind, name);
		this.document = document;
		document.setResource(this);
	}

	public CoreDocument getDocument() {
		return document;
	}

	public abstract ICatalog getCatalog();

	@Override
	public Object getValue(String name) {
		return document.getValue(name);
	}

	@Override
	public void setValue(String name, Object value) {
		document.setValue(name, value);
	}
}
