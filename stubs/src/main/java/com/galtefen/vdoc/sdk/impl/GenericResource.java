/* Stand-in for the host platform, which is not available here: a resource that is not stored: a plain set of values. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.document.GenericDocument;

import java.util.LinkedHashMap;
import java.util.Map;

public class GenericResource extends ProcessResource {

	public GenericResource(IWorkflowModule workflowModule, GenericDocument document) {
		super("genericResource", "generic", document);
	}

	@Override
	public GenericDocument getDocument() {
		return (GenericDocument) super.getDocument();
	}

	@Override
	public ICatalog getCatalog() {
		return null;
	}

	@Override
	public ResourceDefinition getDefinition() {
		return null;
	}

	/** The names of the values set since the last save. */
	public java.util.Set<String> unsavedNames() {
		return getUnsaved().keySet();
	}

	/** The values, by field name. */
	@SuppressWarnings("rawtypes")
	public Map toMap() {
		Map<String, Object> values = new LinkedHashMap<>();
		getDocument().getFields().forEach(field -> values.put(field.getName(), field.getValue()));
		return values;
	}
}
