/* Stand-in for the host platform, which is not available here: a view definition, read from its XML form:
 * <view name="..." nature="treatment|resource|activity" scope="protocol URI"> with <filter field="..." operator="..."
 * value="..."/>, <column name="..."/>, <sort field="..." descending="true|false"/> and
 * <extension class="..."/> children. A filter value ${name.field} is taken from the view's
 * parameters (iUser is the user the view runs for). The filters make the top group (AND) of getFilters();
 * a <group operator="AND|OR"> child holds filters and groups of its own, and a filter may give a raw SQL
 * condition in operation="..." instead of field, operator and value. */
package com.galtefen.vdp.views.query;

import com.galtefen.vdoc.sdk.utils.XMLUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Definition {

	private final Element root;
	private final Filters filters;

	public Definition(Element root) {
		this.root = root;
		Fieldgroup top = group(root);
		top.setOperator("AND");
		filters = new Filters(top);
	}

	public String getName() {
		return root.getAttribute("name");
	}

	public String getScope() {
		return root.getAttribute("scope");
	}

	public String getNature() {
		return root.getAttribute("nature");
	}

	public Filters getFilters() {
		return filters;
	}

	public List<Element> getSorts() {
		return XMLUtils.selectChildNodes(root, "sort");
	}

	public List<String> getColumns() {
		return attributes("column", "name");
	}

	public List<String> getExtensionClasses() {
		return attributes("extension", "class");
	}

	/** The group of the element's filter and group children, in document order. */
	private static Fieldgroup group(Element element) {
		Fieldgroup group = new Fieldgroup();
		group.setOperator(element.getAttribute("operator"));
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if ("group".equals(node.getNodeName())) {
				group.getFieldgroupOrField().add(group((Element) node));
			}
			else if ("filter".equals(node.getNodeName())) {
				Element filter = (Element) node;
				Field field = new Field();
				field.setName(filter.getAttribute("field"));
				field.setOperator(filter.getAttribute("operator"));
				field.setValue(filter.getAttribute("value"));
				field.setOperation(filter.hasAttribute("operation") ? filter.getAttribute("operation") : null);
				group.getFieldgroupOrField().add(field);
			}
		}
		return group;
	}

	private List<String> attributes(String tag, String attribute) {
		List<String> values = new ArrayList<>();
		for (Element element : XMLUtils.selectChildNodes(root, tag)) {
			values.add(element.getAttribute(attribute));
		}
		return values;
	}
}
