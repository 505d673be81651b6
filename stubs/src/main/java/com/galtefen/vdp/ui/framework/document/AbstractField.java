/* Stand-in for the host platform, which is not available here: a named field of a document, its value and the input component that edits it. */
package com.galtefen.vdp.ui.framework.document;

import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;

public class AbstractField {

	private final String name;
	private Object value;
	private Widget defaultWidget;

	public AbstractField(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/** The input component of the field on the form. */
	public Widget getDefaultWidget() {
		if (defaultWidget == null) {
			defaultWidget = new BaseInputComponent(this);
		}
		return defaultWidget;
	}

	/** The input component of the field on the form (its default widget). */
	public Widget getDefaultComponent() {
		return getDefaultWidget();
	}
}
