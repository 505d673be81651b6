/* Stand-in for the host platform, which is not available here: an entry a mapping provider offers: key, label, description, type, whether it is read and written, and the rest as given. */
package com.galtefen.vdoc.sdk.components;

import com.galtefen.vdoc.sdk.interfaces.IMappingStructure;

public class MappingStructure implements IMappingStructure {

	private final String key;
	private final String label;
	private final String description;
	private final String type;
	private final boolean readable;
	private final boolean writable;

	public MappingStructure(String key, String label, String description, String type, boolean readable, boolean writable, int depth, Object format, Object children) {
		this.key = key;
		this.label = label;
		this.description = description;
		this.type = type;
		this.readable = readable;
		this.writable = writable;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return key + (label == null || label.equals(key) ? "" : " \"" + label + "\"") + " (" + type + ")";
	}
}
