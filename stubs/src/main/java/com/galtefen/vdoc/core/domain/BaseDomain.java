/* Stand-in for the host platform, which is not available here: base of the host's in-memory elements: a key, a name, a label and a
 * protocol URI of the form uri://vdoc/<kind>/<key>. */
package com.galtefen.vdoc.core.domain;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

import java.util.concurrent.atomic.AtomicLong;

public abstract class BaseDomain implements IProtocolSupport {

	private static final AtomicLong LAST_ID = new AtomicLong();

	private final LongStorageKey id = new LongStorageKey(LAST_ID.incrementAndGet());
	private final String kind;
	private String name;
	private String label;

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

	@Override
	public String getProtocolURI() {
		return "uri://vdoc/" + kind + "/" + id;
	}

	@Override
	public String toString() {
		return kind + " " + name;
	}
}
