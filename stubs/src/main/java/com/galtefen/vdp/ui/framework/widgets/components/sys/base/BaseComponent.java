/* Stand-in for the host platform, which is not available here: a component of a form built from its element of the form's design: the element's attributes (and its <param name=".." value=".."/> children) are its parameters, each also given to the bean setter of that name when the component has one (an element by a launcher word or its protocol URI, bytes as the text's UTF-8). */
package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateFactory;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BaseComponent extends Widget {

	/** The component's parameters, by name. */
	protected final Map<String, Object> parameters = new LinkedHashMap<>();
	protected static final Logger LOGGER = Logger.getLogger(BaseComponent.class);
	private final List<String> messages = new ArrayList<>();
	private String additionalParametersNodes;
	private boolean editable = true;
	/** Whether the component writes its error under its control. */
	protected boolean includeErrorInfo = true;

	public BaseComponent() {
	}

	public BaseComponent(String name) {
		super(name);
	}

	/** Builds the component from its element: parameters, bean properties, then initParameters, loadParameters, initAdditionalParameters and afterInit. */
	public void init(Element element) {
		this.element = element;
		if (element != null) {
			for (int i = 0; i < element.getAttributes().getLength(); i++) {
				Node attribute = element.getAttributes().item(i);
				parameters.put(attribute.getNodeName(), attribute.getNodeValue());
			}
			for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element && "param".equals(child.getNodeName())) {
					Element param = (Element) child;
					parameters.put(param.getAttribute("name"), param.hasAttribute("value") ? param.getAttribute("value") : param.getTextContent());
				}
			}
			if (getName() == null) {
				setName(element.getAttribute("name"));
			}
			parameters.forEach(this::setProperty);
		}
		initParameters();
		if (element != null) {
			loadParameters(element);
		}
		initAdditionalParameters();
		afterInit();
	}

	/** Gives the text to the bean setter of that name, turned into its type; no setter, nothing. */
	private void setProperty(String name, Object value) {
		if (name.isEmpty() || "name".equals(name) || "class".equals(name) || !(value instanceof String)) {
			return;
		}
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		String text = (String) value;
		for (Method method : getClass().getMethods()) {
			if (!method.getName().equals(setter) || method.getParameterCount() != 1) {
				continue;
			}
			Class<?> type = method.getParameterTypes()[0];
			try {
				Object argument = type == String.class ? text : text.isEmpty() ? null
						: type == Double.class || type == double.class ? Double.valueOf(text)
						: type == Float.class || type == float.class ? Float.valueOf(text)
						: type == BigDecimal.class ? new BigDecimal(text)
						: type == Integer.class || type == int.class ? Integer.valueOf(text)
						: type == Long.class || type == long.class ? Long.valueOf(text)
						: type == Boolean.class || type == boolean.class ? Boolean.valueOf(text)
						: type == byte[].class ? text.getBytes(java.nio.charset.StandardCharsets.UTF_8) : element(text, type);
				if (argument != null || type == String.class || !type.isPrimitive() && text.isEmpty()) {
					method.invoke(this, argument);
					return;
				}
			}
			catch (ReflectiveOperationException | NumberFormatException e) {
				throw new IllegalArgumentException("Parameter " + name + " of " + getName() + ": " + text, e);
			}
		}
	}

	/**
	 * An element of the host named by a launcher word or a protocol URI, when it is of that type; else
	 * null. A property is named property:WORD/NAME, WORD naming its table or workflow.
	 */
	public static Object element(String text, Class<?> type) {
		Object element;
		if (text.startsWith("property:") && text.contains("/")) {
			Object owner = standin.Values.parse(text.substring("property:".length(), text.lastIndexOf('/')));
			com.galtefen.vdoc.sdk.interfaces.IResourceDefinition definition = owner instanceof com.galtefen.vdp.workflow.domain.Workflow
					? ((com.galtefen.vdp.workflow.domain.Workflow) owner).getResourceDefinition() : (com.galtefen.vdoc.sdk.interfaces.IResourceDefinition) owner;
			element = definition.getProperty(text.substring(text.lastIndexOf('/') + 1));
		}
		else {
			element = text.startsWith("uri://") || text.startsWith("uril://") ? com.galtefen.vdoc.core.helpers.ProtocolURIHelper.getObject(text) : standin.Values.parse(text);
		}
		return type.isInstance(element) ? element : null;
	}

	protected void initParameters() {
	}

	protected void initAdditionalParameters() {
	}

	protected void loadParameters(Element element) {
	}

	public void afterInit() {
	}

	public Object getParameter(String name) {
		return parameters.get(name);
	}

	public String getParameterString(String name) {
		Object value = parameters.get(name);
		return value == null ? null : value.toString();
	}

	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	/** The XML of the component's extra parameters (a selector's links and views). */
	public String getAdditionalParametersNodes() {
		return additionalParametersNodes;
	}

	private Element element;

	/** The extra parameters as an element: the XML given, else the component's element of the form (its child elements, such as custom). */
	public Element getAdditionalParametersNodesElement() {
		return additionalParametersNodes != null ? com.galtefen.commons.xml.DomReader.stdRead(additionalParametersNodes).getDocumentElement() : element;
	}

	public void setAdditionalParametersNodes(String additionalParametersNodes) {
		this.additionalParametersNodes = additionalParametersNodes;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** Shows a message beside the component (once: a message shown already stays as it is). */
	public void inform(String message) {
		if (!messages.contains(message)) {
			messages.add(message);
		}
	}

	public List<String> getMessages() {
		return messages;
	}

	/** Writes the component again on the page. */
	public void refresh() {
	}

	public RootNavigator getRootNavigator() {
		return Navigator.getNavigator().getRootNavigator();
	}

	/** The template of that name among the portal's control templates (custom/controls of the storage folder). */
	protected TemplateWriter getTemplateWriter(String name) throws RenderException {
		return new TemplateWriter(TemplateFactory.create(Constants.DEFAULT_STORAGE + "/custom/controls/" + name));
	}

	public void addParameter(String name, Object value) {
		parameters.put(name, value);
	}

	/** A component of that class, created as the host creates the components a design names. */
	protected Component createComponent(String className) {
		try {
			return (Component) Class.forName(className).getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("No component class " + className, e);
		}
	}

	private String id;

	/** The id of the component on the page. */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** The messages shown beside the component, as HTML. */
	public String renderErrorInfo() {
		return messages.isEmpty() ? "" : "<span class=\"error\">" + String.join(" ", messages) + "</span>";
	}
}
