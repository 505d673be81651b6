/* Stand-in for the host platform, which is not available here: the check box of a boolean field. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdp.ui.core.document.CoreField;

public class CheckboxInputComponent extends FieldInputComponent {

	public CheckboxInputComponent() {
	}

	public CheckboxInputComponent(CoreField field) {
		super(field);
	}

	public boolean isChecked() {
		return Boolean.TRUE.equals(getValue());
	}

	public void setChecked(boolean checked) {
		setValue(checked);
	}

	@Override
	protected Object convert(Object value) {
		return value == null || value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim());
	}

	@Override
	protected String kind() {
		return "check box";
	}
}
