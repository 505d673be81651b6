/* Stand-in for the host platform, which is not available here: reads a bean's property by name through its getter. */
package com.galtefen.vdoc.core.utils;

import java.beans.PropertyDescriptor;

public final class Introspector {

	private Introspector() {
	}

	/** The value of the bean's property (its getter's answer), or the default when it has none or it fails. */
	public static Object getProperty(Object bean, String name, Object defaultValue) {
		if (bean == null || name == null) {
			return defaultValue;
		}
		try {
			for (PropertyDescriptor descriptor : java.beans.Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
				if (descriptor.getName().equals(name) && descriptor.getReadMethod() != null) {
					descriptor.getReadMethod().setAccessible(true);
					return descriptor.getReadMethod().invoke(bean);
				}
			}
			java.lang.reflect.Method getter = bean.getClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
			return getter.invoke(bean);
		}
		catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * The value at the property path (a.b.c: each getter's answer, a map's entry; values.NAME of a
	 * resource is its value of that field), read with no arguments; null when a step has none.
	 */
	public static Object getProperty(Object bean, String path, Object[] arguments) {
		Object current = bean;
		String[] steps = path == null ? new String[0] : path.split("\\.");
		for (int i = 0; i < steps.length && current != null; i++) {
			if (current instanceof java.util.Map) {
				current = ((java.util.Map<?, ?>) current).get(steps[i]);
			}
			else if (current instanceof com.galtefen.vdoc.sdk.interfaces.IResource && "values".equals(steps[i]) && i + 1 < steps.length) {
				current = ((com.galtefen.vdoc.sdk.interfaces.IResource) current).getValue(steps[++i]);
			}
			else {
				current = getProperty(current, steps[i], (Object) null);
			}
		}
		return path == null ? null : current;
	}

	/** The value of the bean's property, or null. */
	public static Object getProperty(Object bean, String name) {
		return getProperty(bean, name, (Object) null);
	}
}
