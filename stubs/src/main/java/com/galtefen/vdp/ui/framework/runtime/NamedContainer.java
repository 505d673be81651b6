/* Stand-in for the host platform, which is not available here: an ordered container of the parts of a screen (a ribbon of buttons, a block), found by name. */
package com.galtefen.vdp.ui.framework.runtime;

import com.galtefen.vdp.ui.framework.foundation.Component;

import java.util.ArrayList;
import java.util.List;

public class NamedContainer extends Component implements com.galtefen.vdoc.sdk.interfaces.ui.IWritable {

	private final List<Component> components = new ArrayList<>();

	/** A container of no name whose parts the layout places. */
	public NamedContainer(com.galtefen.vdp.ui.framework.foundation.layouts.Layout layout) {
		this((String) null);
	}

	public NamedContainer(String name) {
		super(name);
	}

	public void add(Component component) {
		components.add(component);
	}

	public void add(Component component, int index) {
		components.add(Math.min(index, components.size()), component);
	}

	public void addFirst(Component component) {
		components.add(0, component);
	}

	public void addLast(Component component) {
		components.add(component);
	}

	/** Right after the other part, or last when the other part is not here. */
	public void addAfter(Component component, Component after) {
		int index = components.indexOf(after);
		components.add(index < 0 ? components.size() : index + 1, component);
	}

	public Component get(String name) {
		return components.stream().filter(component -> name != null && name.equals(component.getName())).findFirst().orElse(null);
	}

	public int getIndex(Component component) {
		return components.indexOf(component);
	}

	public void remove(Component component) {
		components.remove(component);
	}

	public void clear() {
		components.clear();
	}

	public List<Component> getComponents() {
		return components;
	}

	@Override
	public void list(List<String> lines, String indent) {
		super.list(lines, indent);
		components.forEach(component -> component.list(lines, indent + "  "));
	}

	/** The HTML of the parts on show, one after the other. */
	@Override
	public String getHtml() {
		com.galtefen.vdp.ui.framework.template.SingleEntryWriter writer = new com.galtefen.vdp.ui.framework.template.SingleEntryWriter();
		getComponents().stream().filter(component -> !component.isHidden()).forEach(writer::add);
		return writer.getHtml();
	}
}
