/* Stand-in for the host platform, which is not available here: the platform's XML reader. */
package com.galtefen.commons.xml;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class DomReader {

	public static Document stdRead(byte[] bytes) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Cannot read the XML document: " + e.getMessage(), e);
		}
	}
}
