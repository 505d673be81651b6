/* Stand-in for the host platform, which is not available here: the input component of a date field. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdp.ui.core.document.CoreField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateInputComponent extends FieldInputComponent {

	public DateInputComponent() {
	}

	public DateInputComponent(CoreField field) {
		super(field);
	}

	public Date getDate() {
		return (Date) getValue();
	}

	public void setDate(Date date) {
		setValue(date);
	}

	/** A date, or a text yyyy-MM-dd or yyyy-MM-dd HH:mm; an empty text is no value. */
	@Override
	protected Object convert(Object value) {
		if (value == null || value instanceof Date) {
			return value;
		}
		String text = value.toString().trim();
		if (text.isEmpty()) {
			return null;
		}
		try {
			return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(text);
		}
		catch (ParseException e) {
			throw new IllegalArgumentException("Not a date: " + text);
		}
	}

	@Override
	protected String kind() {
		return "date";
	}
}
