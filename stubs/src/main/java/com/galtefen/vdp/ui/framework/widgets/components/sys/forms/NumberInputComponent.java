/* Stand-in for the host platform, which is not available here: the input component of a number field: long, float, double, integer or big decimal, by the property's type. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdp.ui.core.document.CoreField;

import java.math.BigDecimal;

public class NumberInputComponent extends FieldInputComponent {

	public NumberInputComponent(CoreField field) {
		super(field);
	}

	/** A number or a text of one, as the property's type; an empty text is no value. */
	@Override
	protected Object convert(Object value) {
		if (value == null || value.toString().trim().isEmpty()) {
			return null;
		}
		BigDecimal number = new BigDecimal(value.toString().trim());
		switch (getField().getProperty().getType()) {
			case 2:
				return number.floatValue();
			case 13:
				return number.doubleValue();
			case 14:
				return number.intValueExact();
			case 16:
				return number;
			default:
				return number.longValueExact();
		}
	}

	@Override
	protected String kind() {
		return "number";
	}
}
