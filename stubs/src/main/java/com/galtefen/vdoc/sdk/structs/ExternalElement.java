/* Stand-in for the host platform, which is not available here: a value taken from an outside list: its key, label and type. */
package com.galtefen.vdoc.sdk.structs;

public class ExternalElement {

	private final String key;
	private final String label;
	private final String type;

	public ExternalElement(String key, String label, String type) {
		this.key = key;
		this.label = label;
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return key + "|" + label + "|" + type;
	}
}
