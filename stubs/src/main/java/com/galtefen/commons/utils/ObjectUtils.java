/* Stand-in for the host platform, which is not available here: the platform's object helpers. */
package com.galtefen.commons.utils;

import java.math.BigDecimal;
import java.util.Objects;

public class ObjectUtils {

	public static boolean equals(Object first, Object second) {
		return Objects.equals(first, second);
	}

	/**
	 * The sum of two numbers, null counting as nothing. The result has the wider type of the two,
	 * as in Java arithmetic: BigDecimal, then Double, Float, Long, Integer.
	 */
	public static Object add(Object first, Object second) {
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}
		Number a = (Number) first;
		Number b = (Number) second;
		if (a instanceof BigDecimal || b instanceof BigDecimal) {
			return new BigDecimal(a.toString()).add(new BigDecimal(b.toString()));
		}
		if (a instanceof Double || b instanceof Double) {
			return a.doubleValue() + b.doubleValue();
		}
		if (a instanceof Float || b instanceof Float) {
			return a.floatValue() + b.floatValue();
		}
		if (a instanceof Long || b instanceof Long) {
			return a.longValue() + b.longValue();
		}
		return a.intValue() + b.intValue();
	}
}
