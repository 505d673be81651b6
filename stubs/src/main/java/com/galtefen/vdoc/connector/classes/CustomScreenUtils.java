/* Stand-in for the host platform, which is not available here: the host's XML form of a map of field values. Each value is written as
 * <field name="..." type="...">text</field>: string, integer, long, double, float, bigdecimal,
 * boolean, date (milliseconds), uri (an element of the host, by protocol URI) or list (of <item>). */
package com.galtefen.vdoc.connector.classes;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CustomScreenUtils {

	public static void exportValuesToXml(Element parent, Map<String, Object> values) {
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			if (entry.getValue() != null) {
				Element field = write(parent, "field", entry.getValue());
				field.setAttribute("name", entry.getKey());
			}
		}
	}

	public static Map<String, Object> importValuesToXml(Element parent) {
		Map<String, Object> values = new LinkedHashMap<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && "field".equals(node.getNodeName())) {
				values.put(((Element) node).getAttribute("name"), read((Element) node));
			}
		}
		return values;
	}

	private static Element write(Element parent, String tag, Object value) {
		Element element = parent.getOwnerDocument().createElement(tag);
		parent.appendChild(element);
		String type;
		if (value instanceof Collection) {
			type = "list";
			for (Object item : (Collection<?>) value) {
				write(element, "item", item);
			}
		}
		else if (value instanceof Date) {
			type = "date";
			element.setTextContent(String.valueOf(((Date) value).getTime()));
		}
		else if (value instanceof IProtocolSupport) {
			type = "uri";
			element.setTextContent(((IProtocolSupport) value).getProtocolURI());
		}
		else {
			type = value.getClass().getSimpleName().toLowerCase();
			element.setTextContent(value.toString());
		}
		element.setAttribute("type", type);
		return element;
	}

	private static Object read(Element element) {
		String text = element.getTextContent();
		switch (element.getAttribute("type")) {
			case "list":
				List<Object> items = new ArrayList<>();
				for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
					if (node instanceof Element) {
						items.add(read((Element) node));
					}
				}
				return items;
			case "date":
				return new Date(Long.parseLong(text));
			case "uri":
				try {
					return Modules.getPortalModule().getElementByProtocolURI(text);
				}
				catch (Exception e) {
					return null;
				}
			case "integer":
				return Integer.valueOf(text);
			case "long":
				return Long.valueOf(text);
			case "double":
				return Double.valueOf(text);
			case "float":
				return Float.valueOf(text);
			case "bigdecimal":
				return new BigDecimal(text);
			case "boolean":
				return Boolean.valueOf(text);
			default:
				return text;
		}
	}
}
