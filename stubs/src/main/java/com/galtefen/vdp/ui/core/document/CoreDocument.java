/* Stand-in for the host platform, which is not available here: the document behind a resource: its fields and their values. */
package com.galtefen.vdp.ui.core.document;

import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import com.galtefen.vdoc.sdk.impl.ProcessLinkedResource;
import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.ui.framework.document.AbstractField;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class CoreDocument extends com.galtefen.vdp.ui.framework.document.AbstractDocument {

	private final Map<String, AbstractField> fields = new LinkedHashMap<>();
	private ProcessResource resource;

	public void setResource(ProcessResource resource) {
		this.resource = resource;
	}

	public IResource getResource() {
		return resource;
	}

	/** The workflow instance of the document: the resource itself, or the instance a table row belongs to. */
	public IWorkflowInstance getWorkflowInstance() {
		IResource current = resource;
		while (current instanceof ProcessLinkedResource) {
			current = ((ProcessLinkedResource) current).getParent();
		}
		return current instanceof IWorkflowInstance ? (IWorkflowInstance) current : null;
	}

	public ICatalog getCatalog() {
		return resource == null ? null : resource.getCatalog();
	}

	public Collection<AbstractField> getFields() {
		return fields.values();
	}

	public Object getValue(String name) {
		AbstractField field = fields.get(name);
		return field == null ? null : field.getValue();
	}

	public void setValue(String name, Object value) {
		fields.computeIfAbsent(name, this::newField).setValue(value);
	}

	/** The field of that name, or null when the document has no such field (a property of its definition or a value set). */
	public AbstractField getAbstractFieldByName(String name) {
		if (!fields.containsKey(name) && (resource == null || resource.getDefinition().getProperty(name) == null)) {
			return null;
		}
		return fields.computeIfAbsent(name, this::newField);
	}

	/** The input component of the field, or null. */
	public Widget getDefaultWidget(String name) {
		AbstractField field = getAbstractFieldByName(name);
		return field == null ? null : field.getDefaultWidget();
	}

	/** The context's key of the kind of document, and its value for a resource of a storage table. */
	public static final String TYPE = "documentType";
	public static final String TYPE_RESOURCE = "resource";

	private final Map<String, Object> context = new LinkedHashMap<>();
	private Object container;
	private boolean loading;
	private boolean checkingMandatory;

	/** A value of the document's context (iAction, iUser, iForm, ...), that formulas of the form read. */
	public void setContext(String name, Object value) {
		context.put(name, value);
	}

	public Object getContext(String name) {
		return context.get(name);
	}

	/** The screen or provider that shows the document, or null. */
	public Object getContainer() {
		return container;
	}

	/** The screen or provider that shows the document. */
	public void setContainer(Object container) {
		this.container = container;
	}

	/** True while the host fills the document, before the user can edit it. */
	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void setCheckingMandatory(boolean checkingMandatory) {
		this.checkingMandatory = checkingMandatory;
	}

	/** Adds a field of the form built on the document. */
	public void addField(AbstractField field) {
		field.setDocument(this);
		fields.put(field.getName(), field);
	}

	/** True when a field of the document shows its input component. */
	public boolean hasControls() {
		return fields.values().stream().anyMatch(field -> !field.getDefaultWidget().isHidden());
	}

	/**
	 * Checks the values before they are applied: when mandatory fields are checked (setCheckingMandatory
	 * and the argument), a mandatory field on show left empty fails, and the user is told which.
	 */
	public boolean validate(boolean checkMandatory) {
		boolean valid = true;
		for (AbstractField field : fields.values()) {
			Object value = field.getValue();
			boolean empty = value == null || "".equals(value) || value instanceof Collection && ((Collection<?>) value).isEmpty();
			if (checkMandatory && checkingMandatory && empty && field instanceof CoreField && ((CoreField) field).isMandatory() && !field.getDefaultWidget().isHidden()) {
				Navigator.getNavigator().getRootNavigator().showAlertBox("The field " + field.getName() + " is mandatory");
				valid = false;
			}
		}
		return valid;
	}

	private AbstractField newField(String name) {
		AbstractField field = new AbstractField(name);
		field.setDocument(this);
		customInput(field);
		return field;
	}

	/**
	 * A field whose form design shows it by the host's CustomInputComponent (class attribute) gets
	 * that component, built from its design; by the SDK's SelectorField, that field; a table field
	 * (rows of a table, or linked workflow instances) its table component.
	 */
	private void customInput(AbstractField field) {
		if (resource == null || resource.getDefinition() == null || resource.getDefinition().getForm() == null) {
			return;
		}
		com.galtefen.vdp.resource.domain.Property property = resource.getDefinition().getProperty(field.getName());
		org.w3c.dom.NodeList components = com.galtefen.commons.xml.DomReader.stdRead(resource.getDefinition().getForm().getCurrentXml()).getElementsByTagName("component");
		for (int i = 0; i < components.getLength(); i++) {
			org.w3c.dom.Element element = (org.w3c.dom.Element) components.item(i);
			if (field.getName().equals(element.getAttribute("name"))
					&& com.galtefen.vdp.ui.framework.widgets.components.sys.forms.CustomInputComponent.class.getName().equals(element.getAttribute("class"))) {
				com.galtefen.vdp.ui.framework.widgets.components.sys.forms.CustomInputComponent component = new com.galtefen.vdp.ui.framework.widgets.components.sys.forms.CustomInputComponent();
				component.init(field, element);
				field.setDefaultWidget(component);
			}
			else if (field.getName().equals(element.getAttribute("name")) && com.galtefen.vdoc.sdk.document.fields.SelectorField.class.getName().equals(element.getAttribute("class"))) {
				// An element field shown by the SDK's selector field (a connection, a property).
				field.setDefaultWidget(new com.galtefen.vdoc.sdk.document.fields.SelectorField(field));
			}
			else if (field.getName().equals(element.getAttribute("name")) && property != null && property.getType() == 100 && property.getAdditionalType() == 2) {
				com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputTableComponent table = property.getElementType() == 7
						? new com.galtefen.vdp.ui.framework.widgets.components.sys.forms.WorkflowTableInputComponent(field)
						: new com.galtefen.vdp.ui.framework.widgets.components.sys.forms.ResourceTableInputComponent(field);
				table.init(field, element);
				field.setDefaultWidget(table);
			}
		}
	}

	/** The extensions of the document: those of the screen open on it. */
	public com.galtefen.vdoc.sdk.impl.ProcessResourceController getExtensionMap() {
		return com.galtefen.vdoc.sdk.impl.ProcessResourceController.of(resource);
	}

	/** The field changed: the extensions' onPropertyChanged with its property. */
	public void fireExtensionOnFieldChanged(AbstractField field) {
		getExtensionMap().fireOnPropertyChanged(resource.getDefinition().getProperty(field.getName()));
	}

	/** The extensions' onBeforeSubmit with the action of that id, until one answers false (checkValues: the stand-in checks nothing more). */
	public boolean fireExtensionOnBeforeSubmit(com.galtefen.vdoc.sdk.interfaces.IStorageKey actionId, boolean checkValues) {
		return getExtensionMap().fireOnBeforeSubmit(action(actionId));
	}

	public boolean fireExtensionOnAfterSubmit(com.galtefen.vdoc.sdk.interfaces.IStorageKey actionId, boolean checkValues) {
		return getExtensionMap().fireOnAfterSubmit(action(actionId));
	}

	private static com.galtefen.vdoc.sdk.interfaces.IAction action(com.galtefen.vdoc.sdk.interfaces.IStorageKey id) {
		return standin.Store.get().first(com.galtefen.vdp.graph.domain.Action.class, action -> id.equals(action.getId()));
	}

	/** The widgets that show the field of that name, or null when the document has no such field. */
	public Collection<Widget> getWidgets(String name) {
		AbstractField field = getAbstractFieldByName(name);
		return field == null ? null : field.getWidgets();
	}

	/** Shows the field in one more widget. */
	public void addWidget(String name, Widget widget) {
		addWidget(getAbstractFieldByName(name), widget);
	}

	public void addWidget(AbstractField field, Widget widget) {
		field.addWidget(widget);
	}

	/** A text of the portal in the user's language. */
	public String getStaticString(String key, Object... arguments) {
		return com.galtefen.vdoc.sdk.Modules.getPortalModule().getStaticString(key, arguments);
	}

	/** The definition of the document's resource, or null. */
	public com.galtefen.vdoc.sdk.interfaces.IResourceDefinition getResourceDefinition() {
		return resource == null ? null : resource.getDefinition();
	}
}
