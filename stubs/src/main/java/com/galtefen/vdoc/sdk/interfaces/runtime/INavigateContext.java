/* Stand-in for the host platform, which is not available here: what a screen is opened with: the parameters of the navigation to it. */
package com.galtefen.vdoc.sdk.interfaces.runtime;

import java.util.Map;

public interface INavigateContext {

	/** The parameters, by name. */
	Map<String, Object> getParameterMap();

	Object getParameterObject(String name);

	/** The parameter as a text, or null when there is none. */
	String getParameterString(String name);

	/** The object the screen opens on (its key), the parameter objectName. */
	default String getObjectName() {
		return getParameterString("objectName");
	}

	/** Sets a parameter of the navigation. */
	/** The object the screen opens on. */
	default void setObjectName(String objectName) {
		setParameter("objectName", objectName);
	}

	/** The class of the screen opened; only a navigation names one. */
	default void setClassName(String className) {
		throw new UnsupportedOperationException("These parameters name no screen");
	}

	/** The method of the screen opened; only a navigation names one. */
	default void setMethodName(String methodName) {
		throw new UnsupportedOperationException("These parameters name no screen");
	}

	default void setParameter(String name, Object value) {
		getParameterMap().put(name, value);
	}

	/** The navigation of the screen that opened this one (the parameter callerContext), or null. */
	default INavigateContext getCallerContext() {
		Object caller = getParameterObject("callerContext");
		return caller instanceof INavigateContext ? (INavigateContext) caller : null;
	}
}
