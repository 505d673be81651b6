/* Replacement for the maker's document-management client library, which is not available here: what the metadata mapping provider is built on: the connection definition and the library whose metadata it offers. */
package com.wellavan.document.bean.metadata;

import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;

public class MetadataMappingConfigurationBean {

	private IConnectionDefinition<?> connectionDefinition;
	private int libraryId;

	public IConnectionDefinition<?> getConnectionDefinition() {
		return connectionDefinition;
	}

	public void setConnectionDefinition(IConnectionDefinition<?> connectionDefinition) {
		this.connectionDefinition = connectionDefinition;
	}

	public int getLibraryId() {
		return libraryId;
	}

	public void setLibraryId(int libraryId) {
		this.libraryId = libraryId;
	}
}
