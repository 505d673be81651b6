/* Stand-in for Aspose (an office renderer and converter), which is not available here: a node of a Word document's tree that holds other nodes (see Node). */
package com.aspose.words;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A node with children, in order. */
public abstract class CompositeNode extends Node {

	private final List<Node> children = new ArrayList<>();

	/** The children, in order (read only). */
	List<Node> children() {
		return Collections.unmodifiableList(this.children);
	}

	/** Adds a node as the last child, taking it out of its former parent. */
	void append(final Node node) {
		node.remove();
		this.children.add(node);
		node.setParent(this);
	}

	/** Adds a node as the last child; returns it. */
	public Node appendChild(final Node node) {
		append(node);
		return node;
	}

	/** The first child, or null. */
	public Node getFirstChild() {
		return this.children.isEmpty() ? null : this.children.get(0);
	}

	/** The last child, or null. */
	public Node getLastChild() {
		return this.children.isEmpty() ? null : this.children.get(this.children.size() - 1);
	}

	/** Removes every child. */
	public void removeAllChildren() {
		for (final Node child : List.copyOf(this.children)) {
			removeChild(child);
		}
	}

	/** The children, of any kind (a live collection). */
	public NodeCollection getChildNodes() {
		return new NodeCollection(this, NodeCollection.ANY, false);
	}

	/** Adds a node right before anchor, or last when anchor is null. */
	void insertBefore(final Node node, final Node anchor) {
		if (anchor == null) {
			append(node);
			return;
		}
		node.remove();
		this.children.add(this.children.indexOf(anchor), node);
		node.setParent(this);
	}

	/** Adds a node right after anchor, or first when anchor is null. */
	void insertAfter(final Node node, final Node anchor) {
		if (anchor != null && anchor.parent() != this) {
			throw new IllegalStateException("The place to insert at is no longer in the document.");
		}
		node.remove();
		this.children.add(anchor == null ? 0 : this.children.indexOf(anchor) + 1, node);
		node.setParent(this);
	}

	/** The index of a child, or -1. */
	public int indexOf(final Node child) {
		return this.children.indexOf(child);
	}

	/** The node of that kind at that index among the children (or the descendants when isDeep), or null. */
	public Node getChild(final int nodeType, final int index, final boolean isDeep) {
		return getChildNodes(nodeType, isDeep).get(index);
	}

	/** Takes a child out. */
	public void removeChild(final Node node) {
		if (this.children.remove(node)) {
			node.setParent(null);
		}
	}

	@Override
	String text() {
		final StringBuilder text = new StringBuilder();
		for (final Node child : this.children) {
			text.append(child.text());
		}
		return text.toString();
	}

	/**
	 * The nodes of a kind among the children, or at any depth when isDeep, in document order. The
	 * collection is live: it looks at the tree each time it is used.
	 */
	public NodeCollection getChildNodes(final int nodeType, final boolean isDeep) {
		return new NodeCollection(this, nodeType, isDeep);
	}

	/** Adds to found the nodes of that kind under this one. */
	void collect(final int nodeType, final boolean isDeep, final List<Node> found) {
		for (final Node child : this.children) {
			if (nodeType == NodeCollection.ANY || child.nodeType() == nodeType) {
				found.add(child);
			}
			if (isDeep && child instanceof CompositeNode) {
				((CompositeNode) child).collect(nodeType, true, found);
			}
		}
	}
}
