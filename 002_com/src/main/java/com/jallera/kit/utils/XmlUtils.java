package com.jallera.kit.utils;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XmlUtils {

	/**
	 * Return the first child element with the given name whose attribute has
	 * the expected value. Check if attribute is present.
	 * 
	 * @param node
	 *            Current element.
	 * @param nodeName
	 *            Child node name, or <code>null</code> for any child element.
	 * @param attributeKey
	 *            Attribute to check
	 * @param attributeValue
	 *            Expected attribute value
	 * @return the matching child element or <code>null</code>.
	 */
	public static Element selectChildElementByAttribute(Node node, String nodeName, String attributeKey, String attributeValue) {
		try {
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() != Node.ELEMENT_NODE)
					continue;
				if (nodeName == null || nodeName.equals(child.getNodeName())) {
					final NamedNodeMap attributes = child.getAttributes();
					final Node namedNode = attributes.getNamedItem(attributeKey);
					// A child with a matching name that lacks the attribute is skipped, and the
					// search moves on to later siblings.
					if (namedNode == null)
						continue;

					if (attributeValue.equals(namedNode.getNodeValue()))
						return (Element) child;
				}

			}

			return null;
		} catch (Exception e) {
			// Any exception, for example from a null node or a null expected value, also yields
			// null.
			return null;
		}
	}

}
