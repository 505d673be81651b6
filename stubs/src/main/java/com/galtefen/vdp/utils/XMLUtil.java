/* Stand-in for the host platform, which is not available here: the platform's XML helpers. */
package com.galtefen.vdp.utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class XMLUtil {

	private XMLUtil() {
	}

	/** The first child element of that name, or null. */
	public static Element selectChildElement(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && name.equals(((Element) child).getTagName())) {
				return (Element) child;
			}
		}
		return null;
	}

	/** The element reached by the path of child names, or null. */
	public static Element selectChildElement(Element parent, String[] path) {
		Element current = parent;
		for (String name : path) {
			current = selectChildElement(current, name);
		}
		return current;
	}

	/** The child elements of that name. */
	public static java.util.List<Element> selectChildNodes(Node parent, String name) {
		java.util.List<Element> children = new java.util.ArrayList<>();
		for (Node child = parent == null ? null : parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && name.equals(child.getNodeName())) {
				children.add((Element) child);
			}
		}
		return children;
	}

	/** The elements at the end of the path of child names, from the node (a document or an element) down. */
	public static java.util.List<Element> selectChildNodes(Node parent, String[] path) {
		java.util.List<Node> level = new java.util.ArrayList<>(java.util.List.of(parent));
		java.util.List<Element> found = new java.util.ArrayList<>();
		for (String name : path) {
			found = new java.util.ArrayList<>();
			for (Node node : level) {
				found.addAll(selectChildNodes(node, name));
			}
			level = new java.util.ArrayList<>(found);
		}
		return found;
	}
}
