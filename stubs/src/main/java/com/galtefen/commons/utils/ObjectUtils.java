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

	/**
	 * The value as the type: numbers to the number type, a text to a number or a boolean, any
	 * value to its text, a date to the date type; null stays null.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T cast(Object value, Class<T> type) {
		if (value == null || type.isInstance(value)) {
			return (T) value;
		}
		if (type == String.class) {
			return (T) value.toString();
		}
		if (value instanceof java.util.Date && java.util.Date.class.isAssignableFrom(type)) {
			long time = ((java.util.Date) value).getTime();
			return (T) (type == java.sql.Timestamp.class ? new java.sql.Timestamp(time) : type == java.sql.Date.class ? new java.sql.Date(time) : new java.util.Date(time));
		}
		if (type == Boolean.class) {
			return (T) (value instanceof Number ? Boolean.valueOf(((Number) value).intValue() != 0) : Boolean.valueOf(value.toString()));
		}
		BigDecimal number = value instanceof Number ? new BigDecimal(value.toString()) : new BigDecimal(value.toString().trim());
		if (type == Integer.class) {
			return (T) Integer.valueOf(number.intValue());
		}
		if (type == Long.class) {
			return (T) Long.valueOf(number.longValue());
		}
		if (type == Short.class) {
			return (T) Short.valueOf(number.shortValue());
		}
		if (type == Byte.class) {
			return (T) Byte.valueOf(number.byteValue());
		}
		if (type == Float.class) {
			return (T) Float.valueOf(number.floatValue());
		}
		if (type == Double.class) {
			return (T) Double.valueOf(number.doubleValue());
		}
		if (type == BigDecimal.class) {
			return (T) number;
		}
		throw new ClassCastException("Cannot turn " + value.getClass().getName() + " into " + type.getName());
	}
}
