/* Replacement for the maker's UI library, which is not available here: writes the page's calls of its end points (see JavaScriptEndPoint). */
package com.jallera.ui.utils;

public class AjaxCallableUtils {

	/** The script that calls the end point of that name with the event and a JSON parameter. */
	public static String buildJavaScriptCall(String targetName, String eventName, String parameter) {
		return "callEndPoint('" + targetName + "','" + eventName + "'," + parameter + ")";
	}

	/** The call with no parameter. */
	public static String buildJavaScriptCall(String targetName, String eventName) {
		return buildJavaScriptCall(targetName, eventName, "{}");
	}
}
