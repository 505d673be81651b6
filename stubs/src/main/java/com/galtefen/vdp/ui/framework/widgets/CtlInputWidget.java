/* Stand-in for the host platform, which is not available here: an input widget of a form field, with the error shown beside it. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.LinkedHashMap;
import java.util.Map;

public class CtlInputWidget extends Widget {

	private final AbstractField field;
	private String errorInfo;
	private final Map<String, Object> quickCreateContext = new LinkedHashMap<>();

	public CtlInputWidget(AbstractField field) {
		super(field.getName());
		this.field = field;
	}

	/** The value of the field the widget edits. */
	public Object getValue() {
		return field.getValue();
	}

	public AbstractField getAbstractField() {
		return field;
	}

	/** The error shown beside the widget; null for none. */
	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	/** A value handed to the screen that creates a new element from the widget. */
	public void setQuickCreateContextParameter(String name, Object value) {
		quickCreateContext.put(name, value);
	}

	public Map<String, Object> getQuickCreateContext() {
		return quickCreateContext;
	}

	@Override
	public String describe() {
		return super.describe() + " = " + standin.Store.describe(getValue()) + (errorInfo == null ? "" : " (error: " + errorInfo + ")");
	}

	/** Shows a message beside the widget (a value refused). */
	public void inform(String message) {
		setErrorInfo(message);
		com.galtefen.vdp.ui.framework.foundation.Navigator.getNavigator().getRootNavigator().getMessages().add("inform " + getName() + ": " + message);
	}
}
