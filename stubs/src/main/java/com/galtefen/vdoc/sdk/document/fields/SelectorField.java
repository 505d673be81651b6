/* Stand-in for the host platform, which is not available here: the selector widget of a field that picks an element (a property, a library, a folder), with its parameters (scope, quick-create). */
package com.galtefen.vdoc.sdk.document.fields;

import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;

import java.util.LinkedHashMap;
import java.util.Map;

public class SelectorField extends CtlInputWidget {

	private final Map<String, Object> parameters = new LinkedHashMap<>();
	private boolean throwEvents;

	public SelectorField(AbstractField field) {
		super(field);
	}

	/** The selector's parameters: scope (the element whose children it offers), quick-create, ... */
	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setThrowEvents(boolean throwEvents) {
		this.throwEvents = throwEvents;
	}

	public boolean isThrowEvents() {
		return throwEvents;
	}

	@Override
	public String describe() {
		return super.describe() + (parameters.isEmpty() ? "" : " " + parameters);
	}

	private String cssClass;

	/** The CSS class of the selector's panel. */
	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	public String getCssClass() {
		return cssClass;
	}

	/** Sets a parameter of the selector. */
	public void addParameter(String name, Object value) {
		parameters.put(name, value);
	}
}
