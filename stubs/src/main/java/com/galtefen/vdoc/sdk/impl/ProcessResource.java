/* Stand-in for the host platform, which is not available here: base of the resources: their values are the fields of their
 * document; a value set is undone with the transaction and reported at the next save. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.Modules;

import com.galtefen.vdoc.sdk.modules.IModule;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.document.CoreDocument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import standin.Store;

public abstract class ProcessResource extends BaseDomain implements IResource {

	private final CoreDocument document;
	private final ResourceHistory history = new ResourceHistory();

	protected ProcessResource(String kind, String name, CoreDocument document) {
		super(kind, name);
		this.document = document;
		// A document belongs to the first resource made on it (a view's row of an instance shows the instance's).
		if (document.getResource() == null) {
			document.setResource(this);
		}
	}

	public CoreDocument getDocument() {
		return document;
	}

	public abstract ICatalog getCatalog();

	@Override
	public abstract ResourceDefinition getDefinition();

	@Override
	public Object getValue(String name) {
		Object value = document.getValue(name);
		com.galtefen.vdp.resource.domain.Property property = value != null || getDefinition() == null ? null : getDefinition().getProperty(name);
		// An attachment field without files holds an empty list.
		return property != null && property.getType() == 100 && property.getElementType() == 1 ? new java.util.ArrayList<>() : value;
	}

	@Override
	public void setValue(String name, Object value) {
		Object old = document.getValue(name);
		document.setValue(name, value);
		Store.get().changed(() -> document.setValue(name, old));
		unsaved(name, value);
	}

	@Override
	public java.util.Collection<? extends com.galtefen.vdoc.sdk.interfaces.IOptionList.IOption> getList(String name) {
		com.galtefen.vdp.resource.domain.Property property = getDefinition() == null ? null : getDefinition().getProperty(name);
		if (property != null && property.getList() != null) {
			return ((com.galtefen.vdp.lists.domain.List) property.getList()).getOptions();
		}
		com.galtefen.vdp.lists.domain.List list = Store.get().first(com.galtefen.vdp.lists.domain.List.class,
				item -> item.getCatalog() == getCatalog() && item.getName().equals(name));
		return list == null ? null : list.getOptions();
	}

	/** Saves the resource, then the rows of its table fields that changed since. */
	@Override
	public void save(com.galtefen.vdoc.sdk.interfaces.IContext context) {
		super.save(context);
		for (com.galtefen.vdoc.sdk.interfaces.IProperty property : getDefinition() == null ? List.<com.galtefen.vdoc.sdk.interfaces.IProperty>of() : getDefinition().getProperties()) {
			if (property.getType() == 100 && property.getElementType() == 0 && property.getAdditionalType() == 2) {
				for (ILinkedResource row : getLinkedResources(property.getName())) {
					if (!((ProcessResource) row).getUnsaved().isEmpty()) {
						row.save(context);
					}
				}
			}
		}
	}

	/** Saves the resource (after a change of that field). */
	@Override
	public void save(String propertyName) {
		save((com.galtefen.vdoc.sdk.interfaces.IContext) null);
	}

	/** The rows of a table field. */
	@Override
	public Collection<ILinkedResource> getLinkedResources(String propertyName) {
		List<ILinkedResource> rows = new ArrayList<>();
		if (getValue(propertyName) instanceof Collection) {
			for (Object row : (Collection<?>) getValue(propertyName)) {
				rows.add((ILinkedResource) row);
			}
		}
		return rows;
	}

	@Override
	public IModule getModule() {
		return Modules.getWorkflowModule();
	}

	/** The history of the resource, empty until an event is added (a workflow instance keeps its own). */
	@Override
	public ResourceHistory getHistory() {
		return history;
	}

	@Override
	public boolean exists(String propertyName) {
		return getDefinition().getProperty(propertyName) != null;
	}

	/** The address of the resource in the portal: the path of its protocol URI. */
	public String getURI() {
		return "/" + getProtocolURI().substring("uri://vdoc/".length());
	}
}
