/* Stand-in for the host platform, which is not available here: reads and writes a mapping in its XML form:
 * <mappingexpression sourceMappingProviderClassName=".." targetMappingProviderClassName=".."><expressions>
 * <expression leftOperandValue=".." rightOperandType=".." rightOperandValue=".." rightOperandValueType="..">
 * <parameter key=".." value=".."/>...</expression>...</expressions></mappingexpression>. */
package com.galtefen.vdoc.core.helpers;

import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdoc.component.mapping.xml.Expression;
import com.galtefen.vdoc.component.mapping.xml.Mappingexpression;
import com.galtefen.vdoc.component.mapping.xml.Parameter;

import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MappingHelper {

	/** The mapping of its XML form, or null for none. */
	public static Object unmarshall(byte[] xml) {
		if (xml == null || xml.length == 0) {
			return null;
		}
		Element root = DomReader.stdRead(xml).getDocumentElement();
		Mappingexpression mapping = new Mappingexpression();
		mapping.setSourceMappingProviderClassName(attribute(root, "sourceMappingProviderClassName"));
		mapping.setTargetMappingProviderClassName(attribute(root, "targetMappingProviderClassName"));
		NodeList items = root.getElementsByTagName("expression");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			Expression expression = new Expression();
			expression.setLeftOperandValue(attribute(item, "leftOperandValue"));
			expression.setRightOperandType(attribute(item, "rightOperandType") == null ? null : new java.math.BigInteger(attribute(item, "rightOperandType")));
			expression.setRightOperandValue(attribute(item, "rightOperandValue"));
			expression.setRightOperandValueType(attribute(item, "rightOperandValueType"));
			NodeList parameters = item.getElementsByTagName("parameter");
			for (int j = 0; j < parameters.getLength(); j++) {
				Parameter parameter = new Parameter();
				parameter.setKey(attribute((Element) parameters.item(j), "key"));
				parameter.setValue(attribute((Element) parameters.item(j), "value"));
				expression.getParameters().add(parameter);
			}
			mapping.getExpressions().getExpression().add(expression);
		}
		return mapping;
	}

	/** The XML form of a mapping. */
	public static byte[] marshall(Object object) {
		Mappingexpression mapping = (Mappingexpression) object;
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement("mappingexpression");
			document.appendChild(root);
			set(root, "sourceMappingProviderClassName", mapping.getSourceMappingProviderClassName());
			set(root, "targetMappingProviderClassName", mapping.getTargetMappingProviderClassName());
			Element expressions = document.createElement("expressions");
			root.appendChild(expressions);
			for (Expression expression : mapping.getExpressions().getExpression()) {
				Element item = document.createElement("expression");
				set(item, "leftOperandValue", expression.getLeftOperandValue());
				set(item, "rightOperandType", expression.getRightOperandType() == null ? null : expression.getRightOperandType().toString());
				set(item, "rightOperandValue", expression.getRightOperandValue());
				set(item, "rightOperandValueType", expression.getRightOperandValueType());
				for (Parameter parameter : expression.getParameters()) {
					Element element = document.createElement("parameter");
					set(element, "key", parameter.getKey());
					set(element, "value", parameter.getValue());
					item.appendChild(element);
				}
				expressions.appendChild(item);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
			return out.toByteArray();
		}
		catch (Exception e) {
			throw new IllegalStateException("Cannot write the mapping", e);
		}
	}

	private static String attribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private static void set(Element element, String name, String value) {
		if (value != null) {
			element.setAttribute(name, value);
		}
	}

}
