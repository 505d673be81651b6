/* Stand-in for the host platform, which is not available here: the input component of a field of a form: setting it turns the value into the field's type, then calls the change listeners. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;

import standin.KitHost;

public class FieldInputComponent extends BaseInputComponent {

	private final CoreField field;

	public FieldInputComponent(CoreField field) {
		super(field);
		this.field = field;
	}

	public CoreField getField() {
		return field;
	}

	/** The value as the field keeps it: here as given. */
	protected Object convert(Object value) {
		return value;
	}

	/** What the component is, as the launcher lists it. */
	protected String kind() {
		return "field";
	}

	@Override
	public void setValue(Object value) {
		Object old = getValue();
		super.setValue(convert(value));
		fireChange(old, getValue());
	}

	@Override
	public String describe() {
		return kind() + " " + getName() + (field.isMandatory() ? " (mandatory)" : "") + " = " + KitHost.describe(getValue()) + (isHidden() ? " (hidden)" : "");
	}
}
