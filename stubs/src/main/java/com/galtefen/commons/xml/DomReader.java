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
	/** The XML document of the text. */
	public static Document stdRead(String text) {
		return stdRead(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}


	/** The XML document of the file, or null when the file cannot be read or does not parse. */
	public static Document stdReadFile(String path) {
		try {
			return stdRead(java.nio.file.Files.readAllBytes(java.nio.file.Path.of(path)));
		}
		catch (Exception e) {
			return null;
		}
	}

	/** The XML document of the text in that encoding. */
	public static Document stdRead(String text, String encoding) {
		try {
			return stdRead(text.getBytes(encoding));
		}
		catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
