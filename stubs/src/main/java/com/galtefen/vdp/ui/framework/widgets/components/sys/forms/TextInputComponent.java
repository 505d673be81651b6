/* Stand-in for the host platform, which is not available here: the input component of a text field. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdp.ui.core.document.CoreField;

public class TextInputComponent extends FieldInputComponent {

	public TextInputComponent() {
	}

	public TextInputComponent(CoreField field) {
		super(field);
	}

	@Override
	protected Object convert(Object value) {
		return value == null ? null : String.valueOf(value);
	}

	@Override
	protected String kind() {
		return "text";
	}

	/** The text typed. */
	public String getLabel() {
		return (String) getValue();
	}

	public void setLabel(String label) {
		setValue(label);
	}

	@Override
	public String getHtml() {
		return "<input type=\"text\"" + (getName() == null ? "" : " name=\"" + getName() + "\"") + " value=\"" + (getValue() == null ? "" : getValue()) + "\"" + (isEditable() ? "" : " readonly") + "/>";
	}
}
