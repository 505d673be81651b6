/* Stand-in for the host platform, which is not available here: the default formats of dates (yyyy-MM-dd) and numbers. */
package com.galtefen.vdp.localization.structures;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DefaultFormatService {

	public static DefaultFormatService defaultFormat() {
		return new DefaultFormatService();
	}

	public SimpleDateFormat getDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	public NumberFormat getNumberFormat() {
		return new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(Locale.ROOT));
	}
}
