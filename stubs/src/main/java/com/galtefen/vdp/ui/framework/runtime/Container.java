/* Stand-in for the host platform, which is not available here: parts of a screen shown one after the other. */
package com.galtefen.vdp.ui.framework.runtime;

import com.galtefen.vdp.ui.framework.foundation.Component;

import java.util.ArrayList;
import java.util.List;

public class Container extends Component implements com.galtefen.vdoc.sdk.interfaces.ui.IWritable {

	private final List<Component> components = new ArrayList<>();

	public void add(Component component) {
		components.add(component);
	}

	public List<Component> getComponents() {
		return components;
	}

	@Override
	public void list(List<String> lines, String indent) {
		components.forEach(component -> component.list(lines, indent));
	}

	private com.galtefen.vdp.ui.framework.foundation.layouts.Layout layout;

	public Container() {
	}

	/** A container whose parts the layout places. */
	public Container(com.galtefen.vdp.ui.framework.foundation.layouts.Layout layout) {
		this.layout = layout;
	}

	/** Adds a widget of the page. */
	public void add(com.galtefen.vdoc.sdk.interfaces.ui.IWidget widget) {
		add((Component) widget);
	}

	public void remove(Component component) {
		components.remove(component);
	}

	/** The HTML of the parts, one after the other. */
	@Override
	public String getHtml() {
		com.galtefen.vdp.ui.framework.template.SingleEntryWriter writer = new com.galtefen.vdp.ui.framework.template.SingleEntryWriter();
		components.forEach(writer::add);
		return writer.getHtml();
	}
}
