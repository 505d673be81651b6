/* Stand-in for the host platform, which is not available here: a view definition, read from its XML form:
 * <view name="..." nature="treatment|resource|activity" scope="protocol URI"> with <filter field="..." operator="..."
 * value="..."/>, <column name="..."/>, <sort field="..." descending="true|false"/> and
 * <extension class="..."/> children. A filter value ${name.field} is taken from the view's
 * parameters (iUser is the user the view runs for). */
package com.galtefen.vdp.views.query;

import com.galtefen.vdoc.sdk.utils.XMLUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Definition {

	private final Element root;

	public Definition(Element root) {
		this.root = root;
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

	public List<Element> getFilters() {
		return XMLUtils.selectChildNodes(root, "filter");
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

	private List<String> attributes(String tag, String attribute) {
		List<String> values = new ArrayList<>();
		for (Element element : XMLUtils.selectChildNodes(root, tag)) {
			values.add(element.getAttribute(attribute));
		}
		return values;
	}
}
