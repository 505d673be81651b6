/* Stand-in for the host platform, which is not available here: the mapping provider of the fields of a resource definition (the source side of a mapping, named by its class; see MappingObject). */
package com.galtefen.vdoc.connector.ui.providers.mapping;

public class TableCreationMappingProvider {
}
