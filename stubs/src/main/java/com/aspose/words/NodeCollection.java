/* Stand-in for Aspose (an office renderer and converter), which is not available here: a live collection of the nodes of one kind under a node of a Word document (see Node). */
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

/** The nodes of a kind under a composite node, looked up each time the collection is used. */
public class NodeCollection implements Iterable<Node> {

	/** The kind that matches every node. */
	static final int ANY = -1;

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
	/** The node at that index, or null when the index is out of range. */
	public Node get(final int index) {
		final List<Node> nodes = nodes();
		return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
	}

	public int getCount() {
		return nodes().size();
	}

	public Node[] toArray() {
		return nodes().toArray(new Node[0]);
	}

	@Override
	public java.util.Iterator<Node> iterator() {
		return nodes().iterator();
	}

	/** Inserts a node at that index among the collection's nodes (in the container when it has none yet). */
	public void insert(final int index, final Node node) {
		final List<Node> nodes = nodes();
		if (index < nodes.size()) {
			nodes.get(index).getParentNode().insertBefore(node, nodes.get(index));
		} else if (nodes.isEmpty()) {
			this.container.append(node);
		} else {
			final Node last = nodes.get(nodes.size() - 1);
			last.getParentNode().insertAfter(node, last);
		}
	}

	public void clear() {
		for (final Node node : nodes()) {
			node.remove();
		}
	}
}
