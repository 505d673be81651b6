/* Stand-in for the host platform, which is not available here: the SDK's string helpers. */
package com.galtefen.vdoc.sdk.utils;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static boolean contains(String text, String part) {
		return text != null && part != null && text.contains(part);
	}

	public static boolean equals(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}

	public static boolean equalsIgnoreCase(String first, String second) {
		return first == null ? second == null : first.equalsIgnoreCase(second);
	}

	/** Replaces every occurrence of the text as written (no pattern). */
	public static String replaceAll(String text, String search, String replacement) {
		return text == null ? null : text.replace(search, replacement);
	}
}
