/* Stand-in for the host platform, which is not available here: map helpers. */
package com.galtefen.vdp.utils;

import java.util.Map;

public class MapUtils {

	public static boolean isNotEmpty(Map<?, ?> map) {
		return map != null && !map.isEmpty();
	}

	/** The map's entries whose key and value have those types, as a map of them. */
	public static <K, V> Map<K, V> cast(Map<?, ?> map, Class<K> keyType, Class<V> valueType) {
		Map<K, V> result = new java.util.LinkedHashMap<>();
		if (map != null) {
			map.forEach((key, value) -> {
				if (keyType.isInstance(key) && (value == null || valueType.isInstance(value))) {
					result.put(keyType.cast(key), valueType.cast(value));
				}
			});
		}
		return result;
	}
}
