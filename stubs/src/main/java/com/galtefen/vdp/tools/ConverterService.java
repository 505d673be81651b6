/* Stand-in for the host platform, which is not available here: writes a value as text in a format. */
package com.galtefen.vdp.tools;

import com.galtefen.vdp.localization.interfaces.IFormatService;

import java.util.Date;

public class ConverterService {

	/** As convert(value, format); a date is written with its time when the style is 1 (date and time). */
	public static String convert(Object value, IFormatService format, int style) {
		if (value instanceof Date && style == 1 && format.getDateFormat() instanceof java.text.SimpleDateFormat) {
			return new java.text.SimpleDateFormat(((java.text.SimpleDateFormat) format.getDateFormat()).toPattern() + " HH:mm").format((Date) value);
		}
		return convert(value, format);
	}

	/** A size in bytes as the user reads it: bytes, then KB, MB, GB (1024 each), with the format's number pattern. */
	public static String convertSizeToString(long size, IFormatService format) {
		String[] units = { "bytes", "KB", "MB", "GB" };
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return (unit == 0 ? String.valueOf(size) : format.getNumberFormat().format(Math.round(value * 10) / 10.0)) + " " + units[unit];
	}

	/** Dates and numbers in the format's patterns, named elements by their name, others as text. */
	public static String convert(Object value, IFormatService format) {
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			return format.getDateFormat().format((Date) value);
		}
		if (value instanceof Number) {
			return format.getNumberFormat().format(value);
		}
		return value instanceof com.galtefen.vdoc.sdk.interfaces.IElement ? ((com.galtefen.vdoc.sdk.interfaces.IElement) value).getName() : value.toString();
	}
}
