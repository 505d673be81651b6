/* Stand-in for the host platform, which is not available here: parts of a screen shown one after the other. */
package com.galtefen.vdp.ui.framework.runtime;

import com.galtefen.vdp.ui.framework.foundation.Component;

import java.util.ArrayList;
import java.util.List;

public class Container extends Component {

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
}
