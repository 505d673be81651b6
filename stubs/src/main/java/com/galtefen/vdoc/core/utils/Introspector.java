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

	/** The value of the bean's property, or null. */
	public static Object getProperty(Object bean, String name) {
		return getProperty(bean, name, null);
	}
}
