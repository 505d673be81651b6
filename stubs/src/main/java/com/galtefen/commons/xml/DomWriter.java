/* Stand-in for the host platform, which is not available here: the platform's XML writer to text. */
package com.galtefen.commons.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

public class DomWriter {

	/** The document's element as text. */
	public static String stdWriteToString(org.w3c.dom.Document document, boolean indent) {
		return stdWriteToString(document.getDocumentElement(), indent);
	}

	public static String stdWriteToString(Element element, boolean indent) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(element), new StreamResult(writer));
			return writer.toString();
		}
		catch (TransformerException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
