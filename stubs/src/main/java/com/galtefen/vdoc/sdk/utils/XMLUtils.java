/* Stand-in for the host platform, which is not available here: the SDK's XML helpers. */
package com.galtefen.vdoc.sdk.utils;

import com.galtefen.commons.xml.DomReader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUtils {

	public static Document load(String xml, String encoding) {
		return DomReader.stdRead(xml.getBytes(Charset.forName(encoding)));
	}

	public static Element loadDocumentElement(String path) throws IOException {
		return DomReader.stdRead(Files.readAllBytes(new File(path).toPath())).getDocumentElement();
	}

	/** The element children of the parent that have the given tag name (any name when null), in document order. */
	public static List<Element> selectChildNodes(Node parent, String name) {
		List<Element> children = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (name == null || name.equals(node.getNodeName()))) {
				children.add((Element) node);
			}
		}
		return children;
	}

	/** The children named child of the document's element named parent. */
	public static List<Element> selectChildNodes(org.w3c.dom.Document document, String parent, String child) {
		Node node = selectChildNode(document, parent);
		return node == null ? new ArrayList<>() : selectChildNodes((Element) node, child);
	}

	/** The children named child of the parent's first child named parent. */
	public static List<Element> selectChildNodes(Element element, String parent, String child) {
		Node node = selectChildNode(element, parent);
		return node == null ? new ArrayList<>() : selectChildNodes((Element) node, child);
	}

	/** The element children of the node that have the given tag name. */
	public static List<Node> selectNodes(Node node, String name) {
		return new ArrayList<>(selectChildNodes((Element) node, name));
	}

	/** The first element child of that name, or null. */
	public static Node selectChildNode(Node parent, String name) {
		List<Element> children = selectChildNodes(parent, name);
		return children.isEmpty() ? null : children.get(0);
	}

	/** The element at the end of the path of child names, or null. */
	public static Element selectChildElement(Element parent, String[] path) {
		Element current = parent;
		for (int i = 0; i < path.length && current != null; i++) {
			current = (Element) selectChildNode(current, path[i]);
		}
		return current;
	}

	/** The first element the XPath expression selects from the element, or null. */
	public static Element selectSingleElement(Element element, String xpath) {
		try {
			return (Element) XPathFactory.newInstance().newXPath().evaluate(xpath, element, XPathConstants.NODE);
		}
		catch (XPathExpressionException e) {
			throw new IllegalArgumentException("Bad XPath " + xpath, e);
		}
	}

	/** A new child element of that name, appended to the parent. */
	public static Element createElement(Element parent, String name) {
		return (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
	}

	/** The first child element of that name, or null. */
	public static Element selectChildElement(Node parent, String name) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && name.equals(child.getNodeName())) {
				return (Element) child;
			}
		}
		return null;
	}
}
