/* Stand-in for the host platform, which is not available here: the input component of a double number field, in the component's format. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

public class DoubleInputComponent extends NumberInputComponent {

	public void setDoubleValue(Double value) {
		setNumberValue(value);
	}

	public Double getDoubleValue() {
		return getNumberValue() == null ? null : getNumberValue().doubleValue();
	}
}
