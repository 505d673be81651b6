/* Stand-in for the host platform, which is not available here: the formats of dates and numbers: by default yyyy-MM-dd and plain
 * numbers; for a language, its short date format in the user's time zone and its numbers. */
package com.galtefen.vdp.localization.structures;

import com.galtefen.vdp.localization.interfaces.IFormatService;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DefaultFormatService implements IFormatService {

	private final DateFormat dateFormat;
	private final NumberFormat numberFormat;

	private DefaultFormatService(DateFormat dateFormat, NumberFormat numberFormat) {
		this.dateFormat = dateFormat;
		this.numberFormat = numberFormat;
	}

	public static DefaultFormatService defaultFormat() {
		return new DefaultFormatService(new SimpleDateFormat("yyyy-MM-dd"), new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(Locale.ROOT)));
	}

	public static DefaultFormatService fromLocale(String language, TimeZone timeZone) {
		Locale locale = Locale.forLanguageTag(language);
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
		dateFormat.setTimeZone(timeZone);
		return new DefaultFormatService(dateFormat, NumberFormat.getNumberInstance(locale));
	}

	@Override
	public DateFormat getDateFormat() {
		return dateFormat;
	}

	@Override
	public NumberFormat getNumberFormat() {
		return numberFormat;
	}
	/** The short date format: the date format. */
	public DateFormat getShortDateFormat() {
		return (DateFormat) dateFormat.clone();
	}

	/** The short date and time format: the date format's pattern followed by hours and minutes. */
	public DateFormat getShortDateTimeFormat() {
		return dateFormat instanceof SimpleDateFormat ? new SimpleDateFormat(((SimpleDateFormat) dateFormat).toPattern() + " HH:mm")
				: DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	}

}
