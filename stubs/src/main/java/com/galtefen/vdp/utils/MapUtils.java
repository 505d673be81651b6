/* Stand-in for the host platform, which is not available here: map helpers. */
package com.galtefen.vdp.utils;

import java.util.Map;

public class MapUtils {

	public static boolean isNotEmpty(Map<?, ?> map) {
		return map != null && !map.isEmpty();
	}
}
