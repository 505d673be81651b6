package com.jallera.kit.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers used to reach members of host classes that the SDK does not expose.
 */
public class ReflectUtils {

	private ReflectUtils() {
	}

	/**
	 * The field of that name declared by the class or one of its superclasses, made accessible;
	 * null when there is none.
	 */
	public static Field findField(Class<?> clazz, String name) {
		return findField(clazz, name, true, true);
	}

	/**
	 * The field of that name declared by the class, or by one of its superclasses when
	 * searchSuperclasses is true; made accessible when makeAccessible is true. Null when there is
	 * none.
	 */
	public static Field findField(Class<?> clazz, String name, boolean searchSuperclasses, boolean makeAccessible) {
		for (Class<?> current = clazz; current != null; current = searchSuperclasses ? current.getSuperclass() : null) {
			for (Field field : current.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					if (makeAccessible) {
						field.setAccessible(true);
					}
					return field;
				}
			}
		}
		return null;
	}

	/**
	 * The method of that name (whatever its parameters: callers invoke it with their own arguments),
	 * declared by the class or one of its superclasses, made accessible; null when there is none.
	 */
	public static Method findMethod(Class<?> clazz, String name) {
		for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
			for (Method method : current.getDeclaredMethods()) {
				if (method.getName().equals(name)) {
					method.setAccessible(true);
					return method;
				}
			}
		}
		return null;
	}
}
