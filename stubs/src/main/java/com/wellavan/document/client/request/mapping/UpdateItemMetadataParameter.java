/* Replacement for the maker's document-management client library, which is not available here: the parameters of the service that updates an item's metadata. */
package com.wellavan.document.client.request.mapping;

public enum UpdateItemMetadataParameter {

	METADTA_SECTION("section"), METADATA_NAME("name"), METADATA_VALUE("value");

	private final String parameterName;

	UpdateItemMetadataParameter(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getParameterName() {
		return parameterName;
	}
}
