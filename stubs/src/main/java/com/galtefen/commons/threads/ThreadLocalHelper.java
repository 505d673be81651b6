/* Stand-in for the host platform, which is not available here: named values kept for the current thread (the request being answered). */
package com.galtefen.commons.threads;

import java.util.HashMap;
import java.util.Map;

public class ThreadLocalHelper {

	private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

	public static Object get(String name) {
		return VALUES.get().get(name);
	}

	public static void set(String name, Object value) {
		VALUES.get().put(name, value);
	}

	public static void remove(String name) {
		VALUES.get().remove(name);
	}
}
