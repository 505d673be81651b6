/* Stand-in for the host platform, which is not available here: a parameter (key and value) of a mapping expression. */
package com.galtefen.vdoc.component.mapping.xml;

public class Parameter {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
