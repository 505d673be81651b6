/* Stand-in for Aspose (an office renderer and converter), which is not available here: the base of the nodes of a Word document's tree, which the WORD part of the plain form (described in com.aspose.standin.PlainForm) is read into and written from. */
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree: Document, Section, Body, Paragraph, Run, BookmarkStart, BookmarkEnd,
 * FieldStart, FieldEnd, Comment, Shape, Table, Row, Cell, StructuredDocumentTag.
 */
public abstract class Node {

	private CompositeNode parent;

	/** The kind of node, one of NodeType. */
	abstract int nodeType();

	/** The composite node that holds this one, or null. */
	CompositeNode parent() {
		return this.parent;
	}

	void setParent(final CompositeNode parent) {
		this.parent = parent;
	}

	/** The text this node gives to a range's text. */
	String text() {
		return "";
	}

	/** The kind of node, one of NodeType. */
	public int getNodeType() {
		return nodeType();
	}

	/** The node that holds this one, or null. */
	public CompositeNode getParentNode() {
		return this.parent;
	}

	/** The node after this one in its parent, or null. */
	public Node getNextSibling() {
		if (this.parent == null) {
			return null;
		}
		final List<Node> siblings = this.parent.children();
		final int index = siblings.indexOf(this);
		return index + 1 < siblings.size() ? siblings.get(index + 1) : null;
	}

	/** The node before this one in its parent, or null. */
	public Node getPreviousSibling() {
		if (this.parent == null) {
			return null;
		}
		final List<Node> siblings = this.parent.children();
		final int index = siblings.indexOf(this);
		return index > 0 ? siblings.get(index - 1) : null;
	}

	/** The nearest ancestor of that kind (a NodeType), or null. */
	public CompositeNode getAncestor(final int nodeType) {
		return ancestor(nodeType);
	}

	/** The document the node is in, or null. */
	public Document getDocument() {
		final Node top = top();
		return top instanceof Document ? (Document) top : null;
	}

	/** The text of the node and of what it holds. */
	public String getText() {
		return text();
	}

	/** A copy of the node (with what it holds when isCloneChildren), in no parent. */
	public Node deepClone(final boolean isCloneChildren) {
		final Node copy = copy();
		if (isCloneChildren && this instanceof CompositeNode) {
			for (final Node child : ((CompositeNode) this).children()) {
				((CompositeNode) copy).append(child.deepClone(true));
			}
		}
		return copy;
	}

	/** A copy of this node alone (no children, no parent). */
	abstract Node copy();

	/** Takes the node out of its parent. */
	public void remove() {
		if (this.parent != null) {
			this.parent.removeChild(this);
		}
	}

	/** True when this node holds other, at any depth. */
	boolean isAncestorOf(final Node other) {
		for (Node node = other.parent; node != null; node = node.parent) {
			if (node == this) {
				return true;
			}
		}
		return false;
	}

	/** The nearest ancestor of that kind, or null. */
	CompositeNode ancestor(final int nodeType) {
		for (CompositeNode node = this.parent; node != null; node = node.parent()) {
			if (node.nodeType() == nodeType) {
				return node;
			}
		}
		return null;
	}

	/** The top of the tree this node is in (the document, when the node is in one). */
	Node top() {
		Node node = this;
		while (node.parent != null) {
			node = node.parent;
		}
		return node;
	}

	/** The nodes under root, root first, each before its children (document order). */
	static List<Node> documentOrder(final Node root) {
		final List<Node> order = new ArrayList<>();
		addInOrder(root, order);
		return order;
	}

	private static void addInOrder(final Node node, final List<Node> order) {
		order.add(node);
		if (node instanceof CompositeNode) {
			for (final Node child : ((CompositeNode) node).children()) {
				addInOrder(child, order);
			}
		}
	}
}
