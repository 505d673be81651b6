/* Stand-in for the host platform, which is not available here: a component of a form design: an element <component name=".."/>,
 * which may hold other components. */
package com.galtefen.vdoc.sdk.ui.designer.base;

import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignComponent;

import org.w3c.dom.Element;

public class BaseDesignContentComponent implements IDesignComponent {

	private final Element element;

	public BaseDesignContentComponent(Element element) {
		this.element = element;
	}

	public Element getElement() {
		return element;
	}

	@Override
	public String getName() {
		return element.getAttribute("name");
	}

	public ContentDefinition getContentDefinition() {
		return new ContentDefinition();
	}

	/** What the component is: its name. */
	public class ContentDefinition {

		public void setName(String name) {
			element.setAttribute("name", name);
		}
	}
}
