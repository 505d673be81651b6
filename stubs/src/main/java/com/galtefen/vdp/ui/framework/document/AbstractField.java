/* Stand-in for the host platform, which is not available here: a named field of a document and its value. */
package com.galtefen.vdp.ui.framework.document;

public class AbstractField {

	private final String name;
	private Object value;

	public AbstractField(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
