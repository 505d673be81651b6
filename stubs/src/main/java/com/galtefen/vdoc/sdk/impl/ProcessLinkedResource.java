/* Stand-in for the host platform, which is not available here: a row of a table field of another resource. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.document.CoreDocument;

public class ProcessLinkedResource extends ProcessResource implements ILinkedResource {

	private final ProcessResource parent;
	private final ResourceDefinition definition;

	public ProcessLinkedResource(String name, ProcessResource parent, ResourceDefinition definition) {
		super("linkedResource", name, new CoreDocument());
		this.parent = parent;
		this.definition = definition;
	}

	public ProcessResource getParent() {
		return parent;
	}

	/** The workflow instance the row belongs to, through its parents. */
	@Override
	public IWorkflowInstance getParentInstance() {
		return parent instanceof IWorkflowInstance ? (IWorkflowInstance) parent
				: parent instanceof ProcessLinkedResource ? ((ProcessLinkedResource) parent).getParentInstance() : null;
	}

	@Override
	public ResourceDefinition getDefinition() {
		return definition;
	}

	@Override
	public ICatalog getCatalog() {
		return parent.getCatalog();
	}
}
