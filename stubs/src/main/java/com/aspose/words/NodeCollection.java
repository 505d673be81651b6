/* Stand-in for Aspose (an office renderer and converter), which is not available here: a live collection of the nodes of one kind under a node of a Word document (see Node). */
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

/** The nodes of a kind under a composite node, looked up each time the collection is used. */
public class NodeCollection {

	private final CompositeNode container;
	private final int nodeType;
	private final boolean isDeep;

	NodeCollection(final CompositeNode container, final int nodeType, final boolean isDeep) {
		this.container = container;
		this.nodeType = nodeType;
		this.isDeep = isDeep;
	}

	List<Node> nodes() {
		final List<Node> found = new ArrayList<>();
		this.container.collect(this.nodeType, this.isDeep, found);
		return found;
	}

	/** Removes every node of the collection from the document. */
	public void clear() {
		for (final Node node : nodes()) {
			node.remove();
		}
	}
}
