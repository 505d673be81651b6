/* Replacement for the maker's SDK library, which is not available here: configuration texts read as maps. */
package com.jallera.sdk.commons.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigurationUtils {

	/**
	 * The text as a map: entries split on the entry separator (a plain text), each entry split
	 * into key and value on the key separator (a pattern). An entry without a value is left out.
	 */
	public static Map<String, String> asMap(String text, String entrySeparator, String keySeparator) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String entry : text.split(java.util.regex.Pattern.quote(entrySeparator))) {
			String[] parts = entry.split(keySeparator, 2);
			if (parts.length == 2) {
				map.put(parts[0], parts[1]);
			}
		}
		return map;
	}
}
