/* Stand-in for the host platform, which is not available here: the SDK's string helpers. */
package com.galtefen.vdoc.sdk.utils;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}
}
