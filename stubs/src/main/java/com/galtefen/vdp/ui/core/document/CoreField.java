/* Stand-in for the host platform, which is not available here: a field of a form bound to a property of the resource definition: its value, whether it must be filled, and the input component that edits it. */
package com.galtefen.vdp.ui.core.document;

import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.FileInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.CheckboxInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.DateInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.FieldInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.NumberInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.TextInputComponent;

import java.util.ArrayList;

public class CoreField extends AbstractField implements com.galtefen.vdp.ui.core.document.fields.ICoreField {

	private final com.galtefen.vdp.resource.domain.Property property;
	private boolean mandatory;
	private FieldInputComponent component;
	private Widget placed;

	/** A field of the property; an attachments field starts with no file. */
	public CoreField(IProperty property) {
		super(property.getName());
		this.property = (com.galtefen.vdp.resource.domain.Property) property;
		if (property.getType() == 100 && property.getElementType() == 1) {
			setValue(new ArrayList<>());
		}
	}

	public String getPropertyName() {
		return getName();
	}

	public com.galtefen.vdp.resource.domain.Property getProperty() {
		return property;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	/** The input component of the property's type (see the type codes of com.galtefen.vdp.resource.domain.Property). */
	@Override
	public Widget getDefaultWidget() {
		if (placed != null) {
			return placed;
		}
		if (component == null) {
			component = create();
		}
		return component;
	}

	/** The component the form's design names for the field, in place of the default one. */
	@Override
	public void setDefaultWidget(Widget widget) {
		placed = widget;
	}

	private FieldInputComponent create() {
		int type = property.getType();
		int elementType = property.getElementType();
		if (type == 3) {
			return new TextInputComponent(this);
		}
		if (type == 1 && elementType == 0 || type == 2 || type == 13 || type == 14 || type == 16) {
			return new NumberInputComponent(this);
		}
		if (type == 4) {
			return new DateInputComponent(this);
		}
		if (type == 12) {
			return new CheckboxInputComponent(this);
		}
		if (type == 100 && elementType == 1) {
			return new FileInputComponent(this);
		}
		if ((type == 1 || type == 100) && elementType >= 2 && elementType <= 7) {
			return new SelectorInputComponent(this);
		}
		return new FieldInputComponent(this);
	}

	/** The field's list changed (a value it depends on): its input shows the list again. */
	public void fireOnListChanged() {
		getDefaultWidget().updateControl();
	}
}
