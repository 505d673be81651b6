/* Replacement for the maker's document-management client library, which is not available here: the mapping provider of the metadata of a library's items (the target side of a mapping, named by its class). */
package com.wellavan.document.connectors.ui.providers.mapping;

public class MetadataMappingProvider {
}
