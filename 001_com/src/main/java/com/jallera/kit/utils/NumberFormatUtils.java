package com.jallera.kit.utils;

import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberFormatUtils {
	
	private static final Logger LOG = Logger.getLogger(NumberFormatUtils.class);
	
	/** Retrieves a pattern from a portal module configuration. **/
	public static String getPattern(IPortalModule portalModule, String internalizationKey) {
		return portalModule.getStaticString(internalizationKey);
	}
	
	/** Retrieves a symbol from a portal module configuration. **/
	public static char getSymbol(IPortalModule portalModule, String internalizationKey) {
		// Only the first character of the static string is kept; an empty string throws
		// StringIndexOutOfBoundsException.
		return portalModule.getStaticString(internalizationKey).charAt(0);
	}
	
	/** Retrieves the float pattern. **/
	public static String getFloatPattern(IPortalModule portalModule) {
		 return getPattern(portalModule, "LG_VDOC_KIT_FLOAT_NUMBER_FORMAT");
	}
	
	/** Retrieves a float format according to a pattern and a specified set of decimal format symbols. **/
	public static DecimalFormat getFloatFormat(IPortalModule portalModule, DecimalFormatSymbols symbols) {
		String formatString = getFloatPattern(portalModule);
		
		// Returns null when the key yields no pattern, so callers must check before formatting.
		if (StringUtils.isNotEmpty(formatString))
			return new DecimalFormat(formatString, symbols);
		
		return null;
	}
	
	/** Retrieves the big decimal pattern. **/
	public static String getBigDecimalPattern(IPortalModule portalModule) {
		 return getPattern(portalModule, "LG_VDOC_KIT_BIGDECIMAL_NUMBER_FORMAT");
	}
	
	/** Retrieves a big decimal format according to a pattern and a specified set of decimal format symbols. **/
	public static DecimalFormat getBigDecimalFormat(IPortalModule portalModule, DecimalFormatSymbols symbols) {
		String formatString = getBigDecimalPattern(portalModule);
		
		// Same null-on-empty rule as getFloatFormat.
		if (StringUtils.isNotEmpty(formatString))
			return new DecimalFormat(formatString, symbols);
			
		return null;
	}
	
	/** Retrieves the double pattern. **/
	public static String getDoublePattern(IPortalModule portalModule) {
		return getPattern(portalModule, "LG_VDOC_KIT_DOUBLE_NUMBER_FORMAT");
	}
	
	/** Retrieves a double format according to a pattern and a specified set of decimal format symbols. **/
	public static DecimalFormat getDoubleFormat(IPortalModule portalModule, DecimalFormatSymbols symbols) {
		String formatString = getDoublePattern(portalModule);
		
		// Same null-on-empty rule as getFloatFormat.
		if (StringUtils.isNotEmpty(formatString))
			return new DecimalFormat(formatString, symbols);
		
		return null;
	}
	
	/** 
	 * Retrieves an unusual set of decimal format symbols.
	 * The decimal and grouping symbols are read from the portal module static strings.
	 * Other symbols come from the locale.
	 **/
	public static DecimalFormatSymbols initializeDecimalFormatSymbols(IPortalModule portalModule) {
		Locale locale;
		// Outside a user navigation there may be no navigator or execution context, so each level
		// is checked before reading the locale.
		Navigator navigator = Navigator.getNavigator();
		
		// Use the user's locale when available, otherwise the default one.
		if (navigator != null
				&& navigator.getExecutionContext() != null
				&& navigator.getExecutionContext().getLocale() != null) {
			
			locale = navigator.getExecutionContext().getLocale();
		
		} else {
			locale = Locale.getDefault();
		}
		
		// Built from the locale so the minus sign, percent, exponent and other symbols follow it;
		// only the decimal and grouping separators are replaced. For example, with "," and " "
		// configured, 1234.5 can print as "1 234,5".
		DecimalFormatSymbols unusualSymbols = new DecimalFormatSymbols(locale);
		unusualSymbols.setDecimalSeparator(getSymbol(portalModule, "LG_VDOC_KIT_DECIMAL_SEPARATOR"));
		unusualSymbols.setGroupingSeparator(getSymbol(portalModule, "LG_VDOC_KIT_GROUPING_SEPARATOR"));
		
		return unusualSymbols;
	}
}
