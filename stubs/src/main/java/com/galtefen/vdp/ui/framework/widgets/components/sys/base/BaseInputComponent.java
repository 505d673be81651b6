/* Stand-in for the host platform, which is not available here: the input component of a form that edits one field of the document. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Widget;

public class BaseInputComponent extends Widget {

	private final AbstractField field;

	public BaseInputComponent(AbstractField field) {
		super(field.getName());
		this.field = field;
	}

	public String getPropertyName() {
		return field.getName();
	}

	public Object getValue() {
		return field.getValue();
	}

	public void setValue(Object value) {
		field.setValue(value);
	}

	@Override
	public String describe() {
		return "field " + getName() + " = " + standin.KitHost.describe(field.getValue()) + (isHidden() ? " (hidden)" : "");
	}
}
