/* Stand-in for the host platform, which is not available here: the input component of a period field. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.structs.Period;

public class PeriodInputComponent extends FieldInputComponent {

	public Period getPeriod() {
		return (Period) getValue();
	}

	public void setPeriod(Period period) {
		setValue(period);
	}

	@Override
	protected String kind() {
		return "period";
	}
}
