/* Stand-in for the host platform, which is not available here: how dates and numbers are written for a user. */
package com.galtefen.vdp.localization.interfaces;

import java.text.DateFormat;
import java.text.NumberFormat;

public interface IFormatService {

	DateFormat getDateFormat();

	NumberFormat getNumberFormat();
}
