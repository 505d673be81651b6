/* Stand-in for the host platform, which is not available here: the body of a screen built from a form: a field of the document and its input component for each component of the design that names a property, in the design's order. */
package com.galtefen.vdp.ui.core.document;

import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.graph.domain.Action;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CustomSubFormController extends Component {

	private final List<Component> controls = new ArrayList<>();
	/** The name of the section (fragment) of the design each control stands in. */
	private final Map<Component, String> fragments = new HashMap<>();
	private Form form;

	/**
	 * Builds the body from the form's design. A component naming a property of the definition
	 * (the document's iResourceDefinition, else the one of the form's workflow, task or action)
	 * becomes a field of the document; mandatory="true" makes it mandatory, hidden="true" hides it.
	 * Any other component (a text, an image) is shown as it is. The document's loading ends.
	 */
	public void build(CoreDocument document, Form form) {
		this.form = form;
		controls.clear();
		fragments.clear();
		IResourceDefinition definition = definition(document, form);
		NodeList components = DomReader.stdRead(form.getCurrentXml()).getElementsByTagName("component");
		for (int i = 0; i < components.getLength(); i++) {
			Element element = (Element) components.item(i);
			String name = element.getAttribute("name");
			IProperty property = definition == null ? null : definition.getProperty(name);
			Component control;
			if (property == null) {
				control = new Component(name);
			}
			else {
				CoreField field = new CoreField(property);
				field.setMandatory("true".equals(element.getAttribute("mandatory")));
				document.addField(field);
				control = field.getDefaultWidget();
			}
			control.setHidden("true".equals(element.getAttribute("hidden")));
			controls.add(control);
			fragments.put(control, fragment(element));
		}
		document.setLoading(false);
	}

	/** Shows the fragment of the form (its section of that name); with others false, the rest of the form is hidden. */
	public void show(String fragment, boolean others) {
		for (Component control : controls) {
			if (!others && !fragment.equals(fragments.get(control))) {
				control.setHidden(true);
			}
		}
	}

	/** The control of that name (a field's input component, or another component of the design), or null. */
	public Component getControl(String name) {
		return controls.stream().filter(control -> name.equals(control.getName())).findFirst().orElse(null);
	}

	private static IResourceDefinition definition(CoreDocument document, Form form) {
		if (document.getContext("iResourceDefinition") instanceof IResourceDefinition) {
			return (IResourceDefinition) document.getContext("iResourceDefinition");
		}
		Object owner = form.getOwner();
		if (owner instanceof Action) {
			owner = ((Action) owner).getTask();
		}
		if (owner instanceof Task) {
			owner = ((Task) owner).getWorkflow();
		}
		if (owner instanceof Workflow) {
			return ((Workflow) owner).getResourceDefinition();
		}
		return owner instanceof IResourceDefinition ? (IResourceDefinition) owner : null;
	}

	/** The name of the section around the element, or null. */
	private static String fragment(Element element) {
		for (Node parent = element.getParentNode(); parent instanceof Element; parent = parent.getParentNode()) {
			if ("section".equals(parent.getNodeName()) && ((Element) parent).hasAttribute("name")) {
				return ((Element) parent).getAttribute("name");
			}
		}
		return null;
	}

	@Override
	public String describe() {
		return "form" + (form == null ? "" : " " + form.getName()) + (isHidden() ? " (hidden)" : "");
	}

	@Override
	public void list(List<String> lines, String indent) {
		super.list(lines, indent);
		controls.forEach(control -> control.list(lines, indent + "  "));
	}
}
