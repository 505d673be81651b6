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

	private ProcessWorkflowInstance instance;

	/** A row of a view over workflow instances: the instance's document, as the view shows it; its values and saves are the instance's. */
	public ProcessStorageResource(ProcessWorkflowInstance instance) {
		super("resource", instance.getName(), instance.getDocument());
		this.definition = instance.getDefinition();
		this.instance = instance;
	}

	@Override
	public com.galtefen.vdoc.core.domain.LongStorageKey getId() {
		return instance == null ? super.getId() : instance.getId();
	}

	@Override
	public void setValue(String name, Object value) {
		if (instance == null) {
			super.setValue(name, value);
		}
		else {
			instance.setValue(name, value);
		}
	}

	@Override
	public void save(com.galtefen.vdoc.sdk.interfaces.IContext context) {
		if (instance == null) {
			super.save(context);
		}
		else {
			instance.save(context);
		}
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
