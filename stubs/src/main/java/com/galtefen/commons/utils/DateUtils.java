/* Stand-in for the host platform, which is not available here: date helpers. */
package com.galtefen.commons.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/** The date the text gives in that format, or null when it does not. */
	public static Date parseDate(String text, String format) {
		try {
			SimpleDateFormat parser = new SimpleDateFormat(format);
			parser.setLenient(false);
			return parser.parse(text);
		}
		catch (ParseException e) {
			return null;
		}
	}
}
