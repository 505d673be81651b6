/* Stand-in for the host platform, which is not available here: the input component of a number field: long, float, double, integer or big decimal, by the property's type. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdp.ui.core.document.CoreField;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;

public class NumberInputComponent extends FieldInputComponent {

	private DecimalFormat format;
	private Number numberMin;
	private Number numberMax;

	public NumberInputComponent() {
	}

	public NumberInputComponent(CoreField field) {
		super(field);
	}

	/** The format of the number is made when the parameters are read. */
	@Override
	protected void initParameters() {
		updateFormat();
	}

	/** The framework's format: grouped, up to three decimals, with the symbols of the request's language. */
	public void updateFormat() {
		format = new DecimalFormat("#,##0.###", new DecimalFormatSymbols(standin.Request.current().getLocale()));
	}

	public DecimalFormat getFormat() {
		return format;
	}

	/** A format of null keeps the one in place. */
	public void setFormat(DecimalFormat format) {
		if (format != null) {
			this.format = format;
		}
	}

	/** The parameter fractionDigits, when given, sets the decimals the format shows. */
	protected void updateFractionDigits() {
		String digits = getParameterString("fractionDigits");
		if (format != null && digits != null && !digits.isEmpty()) {
			format.setMinimumFractionDigits(Integer.parseInt(digits));
			format.setMaximumFractionDigits(Integer.parseInt(digits));
		}
	}

	public Number getNumberMin() {
		return numberMin;
	}

	public void setNumberMin(Number numberMin) {
		this.numberMin = numberMin;
	}

	public Number getNumberMax() {
		return numberMax;
	}

	public void setNumberMax(Number numberMax) {
		this.numberMax = numberMax;
	}

	public Number getNumberValue() {
		return (Number) getValue();
	}

	public void setNumberValue(Number value) {
		setValue(value);
	}

	/** The value as the control shows it, in the component's format. */
	public String getText() {
		return getValue() == null ? "" : format == null ? getValue().toString() : format.format(getValue());
	}

	/** A value under the minimum or over the maximum is refused, with the portal's message. */
	@Override
	public boolean validate(boolean checkMandatory) {
		if (!super.validate(checkMandatory)) {
			return false;
		}
		Number value = getNumberValue();
		if (value != null && (numberMin != null && new BigDecimal(value.toString()).compareTo(new BigDecimal(numberMin.toString())) < 0
				|| numberMax != null && new BigDecimal(value.toString()).compareTo(new BigDecimal(numberMax.toString())) > 0)) {
			inform(getStaticString("LG_NUMBER_OUT_OF_RANGE", String.valueOf(numberMin), String.valueOf(numberMax)));
			return false;
		}
		return true;
	}

	@Override
	public String getHtml() {
		return "<input type=\"text\" name=\"" + getName() + "\" value=\"" + getText() + "\"" + (isEditable() ? "" : " readonly") + "/>";
	}

	/** A number or a text of one, as the property's type; an empty text is no value. */
	@Override
	protected Object convert(Object value) {
		if (value == null || value.toString().trim().isEmpty()) {
			return null;
		}
		BigDecimal number;
		if (value instanceof String && format != null) {
			ParsePosition position = new ParsePosition(0);
			format.setParseBigDecimal(true);
			number = (BigDecimal) format.parse(value.toString().trim(), position);
			if (number == null || position.getIndex() != value.toString().trim().length()) {
				throw new IllegalArgumentException("Not a number in the format " + format.toPattern() + ": " + value);
			}
		}
		else {
			number = new BigDecimal(value.toString().trim());
		}
		switch (((com.galtefen.vdoc.sdk.interfaces.IProperty) getProperty()).getType()) {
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
