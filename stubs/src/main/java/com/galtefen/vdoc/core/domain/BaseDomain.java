/* Stand-in for the host platform, which is not available here: base of the host's in-memory
 * elements: a key, a name, a label, a description and a protocol URI of the form
 * uri://vdoc/<kind>/<key>. Saving and deleting go to the store and are reported. */
package com.galtefen.vdoc.core.domain;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import standin.Store;

public abstract class BaseDomain implements IProtocolSupport {

	private static final AtomicLong LAST_ID = new AtomicLong();

	private final LongStorageKey id = new LongStorageKey(LAST_ID.incrementAndGet());
	private final String kind;
	private String name;
	private String label;
	private String description;
	/** Values set since the last save, as the launcher reports them. */
	private final Map<String, Object> unsaved = new LinkedHashMap<>();

	protected BaseDomain(String kind, String name) {
		this.kind = kind;
		this.name = name;
	}

	public LongStorageKey getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label == null ? name : label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getProtocolURI() {
		return "uri://vdoc/" + kind + "/" + id;
	}

	/** The long form starts with uril://; both name the same element. */
	@Override
	public String getProtocolURI(boolean longForm) {
		return longForm ? "uril://vdoc/" + kind + "/" + id : getProtocolURI();
	}

	/** True once the element is stored. */
	public boolean isPersistent() {
		return Store.get().byProtocolURI(getProtocolURI()) == this;
	}

	/** Notes a value set, for the report of the next save. */
	protected void unsaved(String valueName, Object value) {
		unsaved.put(valueName, value);
	}

	/** The values set since the last save. */
	protected Map<String, Object> getUnsaved() {
		return unsaved;
	}

	/** Forgets the values set so far: the element is as the data file gave it. */
	public void clearUnsaved() {
		unsaved.clear();
	}

	/** Stores the element (created the first time) and reports the values set since the last save. */
	public void save(IContext context) {
		String change = (isPersistent() ? "saved " : "created ") + this;
		if (!isPersistent()) {
			Store.get().add(this);
		}
		if (!unsaved.isEmpty()) {
			change += " " + Store.describe(unsaved);
			unsaved.clear();
		}
		Store.get().record(change);
	}

	public void delete(IContext context) {
		Store.get().remove(this);
		Store.get().record("deleted " + this);
	}

	@Override
	public String toString() {
		return kind + " " + name;
	}
}
