/* Stand-in for the host platform, which is not available here: the input component of a field that shows another widget, the one its design names (parameter widget, a widget class). */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;

public class CustomInputComponent extends BaseInputComponent {

	private Widget inputWidget;

	public CustomInputComponent() {
	}

	/** Builds the widget the design names, once the parameters are read. */
	@Override
	public void afterInit() {
		super.afterInit();
		String widget = getParameterString("widget");
		if (widget != null && !widget.isEmpty()) {
			try {
				inputWidget = (Widget) Class.forName(widget).getDeclaredConstructor().newInstance();
				inputWidget.setName(getName());
			}
			catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("No widget " + widget, e);
			}
		}
	}

	/** The input the component shows (its widget, when an input component), or null. */
	public BaseInputComponent getInputComponent() {
		return inputWidget instanceof BaseInputComponent ? (BaseInputComponent) inputWidget : null;
	}

	/** The widget shown, or null when the design names none. */
	public Widget getInputWidget() {
		return inputWidget;
	}

	@Override
	public String describe() {
		return super.describe() + (inputWidget == null ? "" : " shown by " + inputWidget.describe());
	}
}
