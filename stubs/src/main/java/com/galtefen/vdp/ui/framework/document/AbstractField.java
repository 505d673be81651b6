/* Stand-in for the host platform, which is not available here: a named field of a document, its value and the input component that edits it. */
package com.galtefen.vdp.ui.framework.document;

import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;

public class AbstractField extends com.galtefen.vdp.ui.framework.foundation.Component implements com.galtefen.vdp.ui.framework.document.fields.IAbstractField, com.galtefen.vdp.ui.core.document.fields.ICoreField {

	private final String name;
	private Object value;
	private Widget defaultWidget;
	private com.galtefen.vdp.ui.core.document.CoreDocument document;

	public AbstractField(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		changed |= !java.util.Objects.equals(this.value, value);
		this.value = value;
	}

	private boolean changed;

	/** True once the value was set to another one. */
	public boolean hasChanged() {
		return changed;
	}

	/** The input component of the field on the form. */
	public Widget getDefaultWidget() {
		if (defaultWidget == null) {
			defaultWidget = new BaseInputComponent(this);
		}
		return defaultWidget;
	}

	/** Places another component on the form to edit the field (a component the form's design names). */
	public void setDefaultWidget(Widget widget) {
		this.defaultWidget = widget;
	}

	private java.util.List<Widget> widgets;

	/** The widgets that show the field: its default widget, until they are cleared or others are added. */
	public java.util.Collection<Widget> getWidgets() {
		return widgets == null ? java.util.Collections.singletonList(getDefaultWidget()) : widgets;
	}

	public void clearWidgets() {
		widgets = new java.util.ArrayList<>();
	}

	/** Shows the field in one more widget. */
	public void addWidget(Widget widget) {
		widgets = new java.util.ArrayList<>(getWidgets());
		widgets.add(widget);
	}

	/** Takes the resource's value again (the field holds the resource's value here), and its input shows it: its change listeners are called. */
	@Override
	public void loadFromResource() {
		Object value = getDocument() == null || getDocument().getResource() == null ? getValue() : getDocument().getResource().getValue(getName());
		setValue(value);
		getDefaultWidget().fireChange(null, value);
	}

	/** The input component of the field on the form (its default widget). */
	public Widget getDefaultComponent() {
		return getDefaultWidget();
	}

	/** The document the field belongs to. */
	@Override
	public com.galtefen.vdp.ui.core.document.CoreDocument getDocument() {
		return document;
	}

	public void setDocument(com.galtefen.vdp.ui.core.document.CoreDocument document) {
		this.document = document;
	}

	/** Listens to the changes of the field's value (those of its input component). */
	public void addChangeListener(com.galtefen.vdp.ui.framework.components.listeners.ChangeListener listener) {
		getDefaultWidget().addChangeListener(listener);
	}

	private java.util.Collection<?> list;

	/** The options the field offers (a list, radio buttons, check boxes). */
	public void setList(java.util.Collection<?> list) {
		this.list = list;
	}

	public java.util.Collection<?> getList() {
		return list;
	}

	@Override
	public com.galtefen.vdp.ui.core.document.CoreDocument getAbstractDocument() {
		return document;
	}
}
