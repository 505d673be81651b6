/* Stand-in for the host platform, which is not available here: the input component of a long number field. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

public class LongInputComponent extends NumberInputComponent {

	public Long getLongValue() {
		return getNumberValue() == null ? null : getNumberValue().longValue();
	}

	public void setLongValue(Long value) {
		setNumberValue(value);
	}
}
