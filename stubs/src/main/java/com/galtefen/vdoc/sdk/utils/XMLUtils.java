/* Stand-in for the host platform, which is not available here: the SDK's XML helpers. */
package com.galtefen.vdoc.sdk.utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUtils {

	/** The element children of the parent that have the given tag name, in document order. */
	public static List<Element> selectChildNodes(Element parent, String name) {
		List<Element> children = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getNodeName())) {
				children.add((Element) node);
			}
		}
		return children;
	}
}
