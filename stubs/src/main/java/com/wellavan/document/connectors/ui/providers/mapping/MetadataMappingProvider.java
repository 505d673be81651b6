/* Replacement for the maker's document-management client library, which is not available here: the mapping provider of the metadata of a library's items (the target side of a mapping, named by its class). */
package com.wellavan.document.connectors.ui.providers.mapping;

import com.galtefen.vdoc.connector.domain.ConnectionDefinition;
import com.galtefen.vdoc.sdk.components.BaseCustomMappingProvider;
import com.galtefen.vdoc.sdk.components.MappingStructure;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IMappingStructure;
import com.wellavan.document.bean.metadata.MetadataMappingConfigurationBean;
import com.wellavan.document.bean.storage.WellavanDocumentItem;
import com.wellavan.document.client.DocumentServer;

import java.util.ArrayList;
import java.util.List;

public class MetadataMappingProvider extends BaseCustomMappingProvider<WellavanDocumentItem> {

	private static final long serialVersionUID = 1L;

	/** @param object the configuration (connection and library) whose metadata are offered, or an item mapped to */
	public MetadataMappingProvider(Object object) {
		super(object);
	}

	/** One entry per metadata of the configured library (key section.name, label its name), read on the document server. */
	@Override
	public List<IMappingStructure> getValues() {
		List<IMappingStructure> values = new ArrayList<>();
		if (getDefinitionObject() instanceof MetadataMappingConfigurationBean) {
			MetadataMappingConfigurationBean configuration = (MetadataMappingConfigurationBean) getDefinitionObject();
			IConnectionDefinition<?> connection = configuration.getConnectionDefinition();
			DocumentServer.Library library = connection == null ? null
					: DocumentServer.named(connection.getName(), connection instanceof ConnectionDefinition ? (String) ((ConnectionDefinition) connection).getValue("url") : null)
							.library(configuration.getLibraryId());
			if (library != null) {
				for (String metadata : library.metadata) {
					values.add(new MappingStructure(metadata, metadata.substring(metadata.indexOf('.') + 1), null, "String", false, true, 1, null, null));
				}
			}
		}
		return values;
	}

	/** Metadata are written through the library client, not read here. */
	@Override
	public Object getValue(WellavanDocumentItem object, String path) {
		throw new UnsupportedOperationException("The metadata " + path + " is written, not read");
	}

	@Override
	public void setValue(WellavanDocumentItem object, String path, Object value) {
		throw new UnsupportedOperationException("The metadata " + path + " is written through the library client");
	}
}
