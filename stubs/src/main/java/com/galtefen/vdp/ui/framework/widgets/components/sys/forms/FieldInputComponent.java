/* Stand-in for the host platform, which is not available here: the input component of a field of a form: setting it turns the value into the field's type, then calls the change listeners; a component that converts between its control's value and its field's (its class writes updateValue) keeps the control's value apart. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;

import standin.KitHost;

public class FieldInputComponent extends BaseInputComponent {

	public FieldInputComponent() {
	}

	public FieldInputComponent(CoreField field) {
		super(field);
	}

	/** The field of a property the component edits, once bound to it (null for a field of no property). */
	@Override
	public CoreField getField() {
		return super.getField() instanceof CoreField ? (CoreField) super.getField() : null;
	}

	/** The value as the field keeps it: here as given. */
	protected Object convert(Object value) {
		return value;
	}

	/** What the component is, as the launcher lists it. */
	protected String kind() {
		return "field";
	}

	/** The control's own value, when the component converts between it and the field's value. */
	private Object control;

	/** True when the component's class writes its own updateValue: it keeps its control's value apart and converts it into the field's. */
	private boolean converts() {
		try {
			return getClass().getMethod("updateValue").getDeclaringClass() != com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent.class;
		}
		catch (NoSuchMethodException e) {
			return false;
		}
	}

	@Override
	public Object getValue() {
		return converts() ? control : super.getValue();
	}

	@Override
	public void setValue(Object value) {
		Object old = getValue();
		if (converts()) {
			control = convert(value);
		}
		else {
			super.setValue(convert(value));
		}
		fireChange(old, getValue());
	}

	@Override
	public String describe() {
		return kind() + " " + getName() + (getField() != null && getField().isMandatory() || isMandatory() ? " (mandatory)" : "") + " = " + (getValue() instanceof byte[] ? ((byte[]) getValue()).length + " bytes" : KitHost.describe(getValue())) + (isHidden() ? " (hidden)" : "") + (isEditable() ? "" : " (read-only)");
	}
}
