/* Stand-in for the host platform, which is not available here: the document behind a resource: its fields and their values. */
package com.galtefen.vdp.ui.core.document;

import com.galtefen.vdoc.sdk.impl.ProcessLinkedResource;
import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.ui.framework.document.AbstractField;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class CoreDocument {

	private final Map<String, AbstractField> fields = new LinkedHashMap<>();
	private ProcessResource resource;

	public void setResource(ProcessResource resource) {
		this.resource = resource;
	}

	public IResource getResource() {
		return resource;
	}

	/** The workflow instance of the document: the resource itself, or the instance a table row belongs to. */
	public IWorkflowInstance getWorkflowInstance() {
		IResource current = resource;
		while (current instanceof ProcessLinkedResource) {
			current = ((ProcessLinkedResource) current).getParent();
		}
		return current instanceof IWorkflowInstance ? (IWorkflowInstance) current : null;
	}

	public ICatalog getCatalog() {
		return resource == null ? null : resource.getCatalog();
	}

	public Collection<AbstractField> getFields() {
		return fields.values();
	}

	public Object getValue(String name) {
		AbstractField field = fields.get(name);
		return field == null ? null : field.getValue();
	}

	public void setValue(String name, Object value) {
		fields.computeIfAbsent(name, AbstractField::new).setValue(value);
	}
}
