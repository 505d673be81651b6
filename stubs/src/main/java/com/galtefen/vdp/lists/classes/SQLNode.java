/* Stand-in for the host platform, which is not available here: the query of an external list or of a field's subscription, read
 * from its XML: <sql reference="CONNECTION"><order>SELECT ... ?</order><bind field-id="FIELD"/>...</sql>. */
package com.galtefen.vdp.lists.classes;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SQLNode {

	private final String reference;
	private final String sqlOrder;
	private final List<BindNode> binds = new ArrayList<>();

	public SQLNode(Element element) {
		reference = element.getAttribute("reference");
		String order = null;
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && "order".equals(child.getNodeName())) {
				order = child.getTextContent().trim();
			}
			if (child instanceof Element && "bind".equals(child.getNodeName())) {
				binds.add(new BindNode(((Element) child).getAttribute("field-id")));
			}
		}
		sqlOrder = order;
	}

	/** The name of the connection definition the query runs on. */
	public String getReference() {
		return reference;
	}

	public String getSQLOrder() {
		return sqlOrder;
	}

	/** The fields bound to the query's parameters, in order. */
	public List<BindNode> getBinds() {
		return binds;
	}
}
