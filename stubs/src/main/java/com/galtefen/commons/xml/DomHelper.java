/* Stand-in for the host platform, which is not available here: the platform's XML writer. */
package com.galtefen.commons.xml;

import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DomHelper {

	public static Document newDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		}
		catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Appends a new element to the parent (a document or an element) and returns it. */
	public static Element addElement(Node parent, String name) {
		Document document = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		Element element = document.createElement(name);
		parent.appendChild(element);
		return element;
	}

	/** The first element child of that name, or null. */
	public static Element getElement(Element parent, String name) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getNodeName())) {
				return (Element) node;
			}
		}
		return null;
	}

	public static String getText(Element element) {
		return element.getTextContent();
	}

	public static byte[] getBytes(Document document) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		transformer.transform(new DOMSource(document), new StreamResult(output));
		return output.toByteArray();
	}

	/** The attribute's value, empty when the element has no such attribute. */
	public static String getAttributeString(Element element, String name) {
		return element.getAttribute(name);
	}

	/** The first child element of that name, or null. */
	public static Element selectFirstChildElement(Element parent, String name) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && name.equals(child.getNodeName())) {
				return (Element) child;
			}
		}
		return null;
	}

	/** A deep copy of the element, owned by the document (not yet placed in it). */
	public static Node copy(Element element, Document document) {
		return document.importNode(element, true);
	}

	/** Copies the attributes of the source (none when null) onto the target. */
	public static void copyAttributes(Element source, Element target, Document document) {
		if (source == null) {
			return;
		}
		for (int i = 0; i < source.getAttributes().getLength(); i++) {
			Node attribute = source.getAttributes().item(i);
			target.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
		}
	}

	/** Appends copies of the children of the source (none when null) to the target. */
	public static void copyChildren(Element source, Element target, Document document) {
		if (source == null) {
			return;
		}
		for (Node child = source.getFirstChild(); child != null; child = child.getNextSibling()) {
			target.appendChild(document.importNode(child, true));
		}
	}

	/** True when the attribute is "true" (ignoring case). */
	public static boolean getAttribute_boolean(Element element, String name) {
		return Boolean.parseBoolean(element.getAttribute(name));
	}
}
