/* Stand-in for the host platform, which is not available here: the helper that builds the kit's extension classes by name and fires their methods. */
package com.galtefen.commons.utils;

import com.galtefen.vdoc.sdk.exceptions.SDKException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Builds extensions by class name (no-argument constructor, then their {@code init} taking the given
 * arguments) and hands back their keys; the fire methods call a method on the extensions of the keys.
 */
public final class SDKExtensionHelper {

	private static final Map<String, Object> EXTENSIONS = new ConcurrentHashMap<>();
	private static final AtomicLong COUNT = new AtomicLong();

	private SDKExtensionHelper() {
	}

	/** Builds one extension per class name and gives their keys. */
	public static Collection<String> getExtensionClasses(Collection<String> classNames, Class<?>[] types, Object[] arguments) throws Exception {
		Collection<String> keys = new ArrayList<>();
		for (String className : classNames) {
			Object extension = Class.forName(className).getDeclaredConstructor().newInstance();
			Method init = find(extension.getClass(), "init", types);
			if (init != null) {
				invoke(extension, init, arguments);
			}
			String key = className + "#" + COUNT.incrementAndGet();
			EXTENSIONS.put(key, extension);
			keys.add(key);
		}
		return keys;
	}

	/** Calls the method on each extension; the last one's result. */
	public static Object fireObjectEvent(Collection<String> keys, String methodName, Class<?>[] types, Object[] arguments) {
		Object result = null;
		for (String key : keys) {
			Object extension = EXTENSIONS.get(key);
			Method method = find(extension.getClass(), methodName, types == null ? new Class<?>[0] : types);
			if (method == null) {
				throw new SDKException(extension.getClass().getName() + " has no method " + methodName);
			}
			try {
				result = invoke(extension, method, arguments == null ? new Object[0] : arguments);
			}
			catch (RuntimeException e) {
				throw e;
			}
			catch (Exception e) {
				throw new SDKException(e);
			}
		}
		return result;
	}

	/** As fireObjectEvent, for a method that is not an event hook. */
	public static Object fireObjectMethod(Collection<String> keys, String methodName, Class<?>[] types, Object[] arguments) {
		return fireObjectEvent(keys, methodName, types, arguments);
	}

	/** Calls the static method of that class (or the method of a new instance of it); its result. */
	public static Object fireObjectMethod(String className, String methodName, Class<?>[] types, Object[] arguments) {
		try {
			Class<?> type = Class.forName(className);
			Method method = find(type, methodName, types == null ? new Class<?>[0] : types);
			if (method == null) {
				throw new SDKException(className + " has no method " + methodName);
			}
			Object target = java.lang.reflect.Modifier.isStatic(method.getModifiers()) ? null : type.getDeclaredConstructor().newInstance();
			return invoke(target, method, arguments == null ? new Object[0] : arguments);
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (Exception e) {
			throw new SDKException(e);
		}
	}

	/** True when every extension answers true. */
	public static boolean fireBooleanEvent(Collection<String> keys, String methodName, Class<?>[] types, Object[] arguments) {
		boolean result = true;
		for (String key : keys) {
			result &= Boolean.TRUE.equals(fireObjectEvent(java.util.List.of(key), methodName, types, arguments));
		}
		return result;
	}

	/** The last extension's answer, 0 with none. */
	public static int fireIntegerEvent(Collection<String> keys, String methodName, Class<?>[] types, Object[] arguments) {
		Object result = fireObjectEvent(keys, methodName, types, arguments);
		return result == null ? 0 : ((Number) result).intValue();
	}

	private static Method find(Class<?> type, String name, Class<?>[] types) {
		for (Class<?> current = type; current != null; current = current.getSuperclass()) {
			try {
				Method method = current.getDeclaredMethod(name, types);
				method.setAccessible(true);
				return method;
			}
			catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		return null;
	}

	private static Object invoke(Object target, Method method, Object[] arguments) throws Exception {
		try {
			return method.invoke(target, arguments);
		}
		catch (InvocationTargetException e) {
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			}
			throw e;
		}
	}
}
