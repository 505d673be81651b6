/*
 * Indexes the structured document tags of a document, nested ones included, by their tag name, and
 * wraps each one in a FormProperty. When two tags share a name, the one met later in the node list
 * replaces the earlier one. getProperties returns the map's live values view.
 */
package com.jallera.kit.external.aspose.forms;

import com.aspose.words.Document;
import com.aspose.words.Node;
import com.aspose.words.StructuredDocumentTag;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FormDefinition {

	private Map<String, FormProperty> properties = new HashMap<String, FormProperty>();

	public FormDefinition(Document document) {
		super();

		// 28 : STRUCTURED_DOCUMENT_TAG
		Node[] nodes = document.getChildNodes(28, true).toArray();

		// Each node is checked with instanceof before the cast, so only StructuredDocumentTag
		// instances are indexed.
		for (Node node : nodes) {

			if (node instanceof StructuredDocumentTag) {

				StructuredDocumentTag tag = (StructuredDocumentTag)node;

				this.properties.put(tag.getTag(), new FormProperty(tag));
			}
		}
	}

	public FormProperty getProperty(String name) {
		return this.properties.get(name);
	}

	public Collection<FormProperty> getProperties() {
		return this.properties.values();
	}
}
