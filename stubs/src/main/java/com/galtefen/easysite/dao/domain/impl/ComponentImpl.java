/* Stand-in for the host platform, which is not available here: a component of a site page: its kind and its field values. */
package com.galtefen.easysite.dao.domain.impl;

import com.galtefen.vdoc.sdk.interfaces.IContentComponent;

import java.util.LinkedHashMap;
import java.util.Map;

public class ComponentImpl implements IContentComponent {

	private final ElementImpl element;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public ComponentImpl(String name) {
		this.element = new ElementImpl(name);
	}

	@Override
	public String getName() {
		return element.getName();
	}

	@Override
	public Object getValue(String name) {
		return values.get(name);
	}

	@Override
	public void setValue(String name, Object value) {
		values.put(name, value);
	}

	public Map<String, Object> getValues() {
		return values;
	}

	@Override
	public Object getNativeObject() {
		return element;
	}

	/** The component as the launcher lists it. */
	public String describe() {
		return "component " + getName() + (values.isEmpty() ? "" : " " + standin.Store.describe(values));
	}
}
