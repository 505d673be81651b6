/* Stand-in for the host platform, which is not available here: the selector of a field holding directory elements, resources or instances: one, or several for a collection property. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdp.ui.core.document.CoreField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import standin.Store;

public class SelectorInputComponent extends FieldInputComponent {

	public SelectorInputComponent() {
	}

	public SelectorInputComponent(CoreField field) {
		super(field);
	}

	/** Elements, a text naming one by its protocol URI; a list for a collection property or a multiple selector (parameter multiple), else the first element. */
	@Override
	protected Object convert(Object value) {
		List<Object> elements = new ArrayList<>();
		for (Object item : value instanceof Collection ? (Collection<?>) value : value == null ? List.of() : List.of(value)) {
			elements.add(item instanceof String ? com.galtefen.vdoc.sdk.Modules.getPortalModule().getElementByProtocolURI((String) item) : item);
		}
		if (getField() != null && getField().getProperty().isCollection() || "true".equals(getParameterString("multiple"))) {
			return elements;
		}
		return elements.isEmpty() ? null : elements.get(0);
	}

	private com.galtefen.vdp.ui.framework.composites.xml.XMLView xmlSelector;

	/**
	 * The selector's screen: the first view of its XML selector (the component's extra parameters: selector, links, link, view),
	 * its provider (the view's provider class) opened on the component's field and document; null when it names none.
	 */
	public com.galtefen.vdp.ui.framework.composites.xml.XMLView getXMLSelector() {
		if (xmlSelector == null) {
			org.w3c.dom.Element parameters = getAdditionalParametersNodesElement();
			org.w3c.dom.NodeList views = parameters == null ? null : parameters.getElementsByTagName("view");
			if (views == null || views.getLength() == 0 || ((org.w3c.dom.Element) views.item(0)).getAttribute("provider").isEmpty()) {
				return null;
			}
			org.w3c.dom.Element view = (org.w3c.dom.Element) views.item(0);
			com.galtefen.vdp.ui.framework.foundation.NavigateContext context = new com.galtefen.vdp.ui.framework.foundation.NavigateContext();
			context.setParameter("CURRENT_FIELD", getField());
			context.setParameter("CURRENT_DOCUMENT", getField() == null ? null : ((com.galtefen.vdp.ui.framework.document.AbstractField) getField()).getDocument());
			xmlSelector = new com.galtefen.vdp.ui.framework.composites.xml.XMLView(view);
			try {
				com.galtefen.vdp.ui.core.providers.IViewProvider provider = (com.galtefen.vdp.ui.core.providers.IViewProvider) Class.forName(view.getAttribute("provider"))
						.getConstructor(com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext.class, com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView.class)
						.newInstance(context, xmlSelector);
				xmlSelector.setProvider(provider);
				provider.init();
			}
			catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot open the selector's view " + view.getAttribute("provider"), e);
			}
		}
		return xmlSelector;
	}

	/** The value as a list: the elements held, none when empty. */
	public List<Object> getValueAsList() {
		Object value = getValue();
		return value instanceof Collection ? new ArrayList<>((Collection<?>) value) : value == null ? new ArrayList<>() : new ArrayList<>(List.of(value));
	}

	@Override
	protected String kind() {
		return "selector";
	}

	/** The button opens the selector in its place: a click navigates to the selector's screen (parameters screen and method) with its parameters. */
	public void delegate(com.galtefen.vdp.ui.framework.widgets.CtlButton button) {
		button.addActionListener(event -> {
			com.galtefen.vdp.ui.framework.foundation.NavigateContext context = new com.galtefen.vdp.ui.framework.foundation.NavigateContext(getParameterString("screen"), getParameterString("method"));
			context.setParameters(getParameters());
			com.galtefen.vdp.ui.framework.foundation.Navigator.getNavigator().navigate(context);
		});
	}

	private List<Object> choices;

	/**
	 * What the selector's screen offers to pick (the same objects for the component's life): for
	 * screen treatment, the rows of the view whose protocol URI parameter view gives; for
	 * filecenterNode, the files of the libraries; for another screen, the rows of the query that the
	 * data file's screens give under SCREEN/METHOD ({"connection": NAME, "query": SQL}), each a
	 * generic resource of its columns' values.
	 */
	public List<Object> getChoices() throws java.sql.SQLException {
		if (choices != null) {
			return choices;
		}
		choices = new ArrayList<>();
		String screen = getParameterString("screen");
		if ("treatment".equals(screen)) {
			com.galtefen.vdp.view.domain.View view = (com.galtefen.vdp.view.domain.View) Store.get().byProtocolURI(getParameterString("view"));
			com.galtefen.vdp.views.query.Definition definition = com.galtefen.vdp.view.classes.ViewHelper.unmarshallView(new java.io.ByteArrayInputStream(view.getXmlDefinition()));
			choices.addAll(((com.galtefen.vdp.view.request.BaseRequestGenerator) new com.galtefen.vdp.view.transformer.ProcessViewTransformer(null, definition,
					(com.galtefen.vdoc.directory.domain.User) Store.get().getLoggedOn(), Store.get().getLanguage(), false, null, new java.util.HashMap<>()).getRequestGenerator())
					.select(view.getScope()));
			return choices;
		}
		if ("filecenterNode".equals(screen)) {
			choices.addAll(Store.get().all(com.galtefen.vdoc.sdk.impl.PortalFile.class, file -> true));
			return choices;
		}
		Object screens = Store.get().getSections().get("screens");
		Object definition = screens instanceof javax.json.JsonObject ? ((javax.json.JsonObject) screens).get(screen + "/" + getParameterString("method")) : null;
		if (!(definition instanceof javax.json.JsonObject)) {
			throw new IllegalArgumentException("The data file's screens define no selector " + screen + "/" + getParameterString("method"));
		}
		com.galtefen.vdoc.connector.domain.ConnectionDefinition connection = Store.get().find(com.galtefen.vdoc.connector.domain.ConnectionDefinition.class,
				((javax.json.JsonObject) definition).getString("connection"));
		try (java.sql.Connection jdbc = (java.sql.Connection) connection.getConnection(); java.sql.Statement statement = jdbc.createStatement();
				java.sql.ResultSet result = statement.executeQuery(((javax.json.JsonObject) definition).getString("query"))) {
			while (result.next()) {
				com.galtefen.vdoc.sdk.interfaces.IResource row = com.galtefen.vdoc.sdk.Modules.getWorkflowModule().createGenericResource();
				for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
					row.setValue(result.getMetaData().getColumnLabel(i), result.getObject(i));
				}
				choices.add(row);
			}
		}
		return choices;
	}

	/** The selector's list is built again (its scope changed). */
	public void refreshSelectorPart() {
		com.galtefen.vdp.ui.framework.foundation.Navigator.getNavigator().getRootNavigator().getMessages().add("refreshed the selector of " + getName());
	}
}
