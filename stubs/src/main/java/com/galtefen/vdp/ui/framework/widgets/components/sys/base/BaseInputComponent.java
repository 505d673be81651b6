/* Stand-in for the host platform, which is not available here: the input component of a form that edits one field of the document. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.vdp.ui.framework.document.AbstractField;

public class BaseInputComponent extends BaseFieldComponent {

	public BaseInputComponent() {
	}

	public BaseInputComponent(AbstractField field) {
		super(field);
	}

	@Override
	public String describe() {
		return "field " + getName() + " = " + standin.KitHost.describe(getValue()) + (isHidden() ? " (hidden)" : "") + (isEditable() ? "" : " (read-only)");
	}

	private Object property;

	/** The property the component edits: the one set, else its field's (the property of that name of its document's definition). */
	public Object getProperty() {
		if (property != null || !(getField() instanceof AbstractField)) {
			return property;
		}
		AbstractField field = (AbstractField) getField();
		return field instanceof com.galtefen.vdp.ui.core.document.CoreField ? ((com.galtefen.vdp.ui.core.document.CoreField) field).getProperty()
				: field.getDocument() == null || field.getDocument().getResourceDefinition() == null ? null : field.getDocument().getResourceDefinition().getProperty(field.getName());
	}

	public void setProperty(Object property) {
		this.property = property;
	}

	/** The messages the last check left beside the component. */
	public String getErrorInfo() {
		return String.join(" ", getMessages());
	}

	private boolean throwEvents;
	private String description;

	/** Whether a change of the value calls the change listeners at once. */
	public void setThrowEvents(boolean throwEvents) {
		this.throwEvents = throwEvents;
	}

	public boolean isThrowEvents() {
		return throwEvents;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
