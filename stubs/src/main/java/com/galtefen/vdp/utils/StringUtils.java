/* Stand-in for the host platform, which is not available here: the platform's string helpers. */
package com.galtefen.vdp.utils;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/** The parts of the text that run from a start mark to the next end mark, marks included, in order (with no regular expression). */
	public static java.util.Collection<String> findNoRegEx(String text, String start, String end) {
		java.util.List<String> found = new java.util.ArrayList<>();
		int from = text == null ? -1 : text.indexOf(start);
		while (from >= 0) {
			int to = text.indexOf(end, from + start.length());
			if (to < 0) {
				break;
			}
			found.add(text.substring(from, to + end.length()));
			from = text.indexOf(start, to + end.length());
		}
		return found;
	}

	/** The text with each occurrence of the searched text replaced (no regular expression); an empty search changes nothing. */
	public static String replaceAll(String text, String search, String replacement) {
		return text == null || search == null || search.isEmpty() ? text : text.replace(search, replacement == null ? "" : replacement);
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static boolean equalsIgnoreCase(String first, String second) {
		return first == null ? second == null : first.equalsIgnoreCase(second);
	}

	/** The parts of the text between the separator's characters, empty parts left out. */
	public static String[] split(String text, String separators) {
		if (text == null) {
			return null;
		}
		java.util.List<String> parts = new java.util.ArrayList<>();
		java.util.StringTokenizer tokens = new java.util.StringTokenizer(text, separators);
		while (tokens.hasMoreTokens()) {
			parts.add(tokens.nextToken());
		}
		return parts.toArray(new String[0]);
	}

	public static boolean equals(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}
}
