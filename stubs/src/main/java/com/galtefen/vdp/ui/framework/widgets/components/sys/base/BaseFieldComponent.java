/* Stand-in for the host platform, which is not available here: a component of a form that edits a field of the document: its value is the field's; updateControl shows the field's value, updateValue writes the control's back. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;
import com.galtefen.vdp.ui.framework.document.fields.IAbstractField;

import java.util.Collection;

import org.w3c.dom.Element;

public class BaseFieldComponent extends BaseComponent implements IFieldComponent, com.galtefen.vdp.ui.core.document.fields.IFieldControl {

	private IAbstractField field;
	/** What binds the component to its field. */
	protected final ComponentAggregate aggregate = new ComponentAggregate(this);
	private boolean mandatory;
	/** The value of a component bound to no field. */
	private Object value;

	public BaseFieldComponent() {
	}

	public BaseFieldComponent(IAbstractField field) {
		super(field.getName());
		this.field = field;
	}

	/** Binds the component to the field (none: it keeps its own value) and builds it from its element; then it shows the field's value. */
	public void init(IAbstractField field, Element element) {
		this.field = field;
		if (field != null) {
			setName(field.getName());
		}
		mandatory = element != null && "true".equals(element.getAttribute("mandatory"));
		init(element);
		updateControl();
	}

	public IAbstractField getField() {
		return field;
	}

	public String getPropertyName() {
		return field == null ? getName() : field.getName();
	}

	public IAbstractField getAbstractField() {
		return field;
	}

	/** The field's value; a component bound to no field (a part of another component) keeps its own. */
	public Object getValue() {
		return field == null ? value : field.getValue();
	}

	public void setValue(Object value) {
		if (field == null) {
			this.value = value;
		}
		else {
			field.setValue(value);
		}
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	/** Shows the field's value in the control. */
	public void updateControl() {
	}

	/** Writes the control's value into the field. */
	public void updateValue() {
	}

	public boolean isEmpty() {
		Object value = getValue();
		return value == null || "".equals(value) || value instanceof Collection && ((Collection<?>) value).isEmpty();
	}

	/** A mandatory component left empty is refused, with the portal's message (the messages shown before are cleared). */
	public boolean validate(boolean checkMandatory) {
		getMessages().clear();
		if (checkMandatory && isMandatory() && isEmpty()) {
			inform(getStaticString("LG_MANDATORY_VALUE"));
			return false;
		}
		return true;
	}

	/** What the host's validators check: the value. */
	public Object getValidationObject() {
		return getValue();
	}
}
