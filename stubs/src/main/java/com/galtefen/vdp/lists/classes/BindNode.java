/* Stand-in for the host platform, which is not available here: a field bound to a parameter of a list's or subscription's query. */
package com.galtefen.vdp.lists.classes;

public class BindNode {

	private final String fieldId;

	public BindNode(String fieldId) {
		this.fieldId = fieldId;
	}

	/** The field: its protocol URI (external lists) or its name (subscriptions). */
	public String getFieldId() {
		return fieldId;
	}
}
