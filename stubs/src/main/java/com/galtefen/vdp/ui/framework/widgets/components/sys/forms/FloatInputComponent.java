/* Stand-in for the host platform, which is not available here: the input component of a float number field, in the component's format. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

public class FloatInputComponent extends NumberInputComponent {

	public Float getFloatValue() {
		return getNumberValue() == null ? null : getNumberValue().floatValue();
	}

	public void setFloatValue(Float value) {
		setNumberValue(value);
	}
}
