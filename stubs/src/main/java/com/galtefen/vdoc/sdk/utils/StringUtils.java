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
	public static String toLowerCase(String value) {
		return value == null ? null : value.toLowerCase();
	}

	/** The values joined with the separator between them. */
	public static String concat(String separator, java.util.Collection<String> values) {
		return values == null ? "" : String.join(separator, values);
	}

	/** The parts of the text between the separators (as written, no pattern), the empty ones left out. */
	public static java.util.List<String> splitAsListRemoveEmptyValues(String text, String separator) {
		java.util.List<String> parts = new java.util.ArrayList<>();
		if (text != null) {
			for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
				if (!part.isEmpty()) {
					parts.add(part);
				}
			}
		}
		return parts;
	}


	/** The parts of the text that start with the first marker and end with the next second marker (both included), without regular expressions. */
	public static java.util.List<String> findNoRegEx(String text, String start, String end) {
		java.util.List<String> parts = new java.util.ArrayList<>();
		int from = text == null ? -1 : text.indexOf(start);
		while (from >= 0) {
			int to = text.indexOf(end, from + start.length());
			if (to < 0) {
				break;
			}
			parts.add(text.substring(from, to + end.length()));
			from = text.indexOf(start, to + end.length());
		}
		return parts;
	}
}
