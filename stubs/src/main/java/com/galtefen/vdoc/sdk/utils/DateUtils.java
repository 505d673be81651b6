/* Stand-in for the host platform, which is not available here: the SDK's date helpers. */
package com.galtefen.vdoc.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

	private DateUtils() {
	}

	/** The date written with the pattern (SimpleDateFormat); null gives null. */
	public static String dateToString(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	/** The date of a text yyyy-MM-dd, yyyy-MM-dd HH:mm or yyyy-MM-dd HH:mm:ss; an unreadable text gives null. */
	public static Date parseDate(String text) {
		if (text == null) {
			return null;
		}
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			java.text.ParsePosition position = new java.text.ParsePosition(0);
			Date date = new SimpleDateFormat(pattern).parse(text.trim(), position);
			if (date != null && position.getIndex() == text.trim().length()) {
				return date;
			}
		}
		return null;
	}
}
