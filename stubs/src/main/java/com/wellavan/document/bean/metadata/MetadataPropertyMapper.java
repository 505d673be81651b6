/* Replacement for the maker's document-management client library, which is not available here: a metadata and the mapping expression that gives its value. */
package com.wellavan.document.bean.metadata;

import com.galtefen.vdoc.component.mapping.xml.Expression;

public class MetadataPropertyMapper {

	private final Metadata metadata;
	private final Expression expression;

	public MetadataPropertyMapper(Metadata metadata, Expression expression) {
		this.metadata = metadata;
		this.expression = expression;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public Expression getExpression() {
		return expression;
	}
}
