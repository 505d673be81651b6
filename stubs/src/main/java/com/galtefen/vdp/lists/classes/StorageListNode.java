/* Stand-in for the host platform, which is not available here: what a storage list (type 803) takes its options from: a storage table, its field of keys and its field of labels. */
package com.galtefen.vdp.lists.classes;

import com.galtefen.vdp.resource.domain.ResourceDefinition;

public class StorageListNode {

	private final ResourceDefinition definition;
	private final String keyField;
	private final String labelField;

	public StorageListNode(ResourceDefinition definition, String keyField, String labelField) {
		this.definition = definition;
		this.keyField = keyField;
		this.labelField = labelField;
	}

	public ResourceDefinition getDefinition() {
		return definition;
	}

	public String getKeyField() {
		return keyField;
	}

	public String getLabelField() {
		return labelField;
	}
}
