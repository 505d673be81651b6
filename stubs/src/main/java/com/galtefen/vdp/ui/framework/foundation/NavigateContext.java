/* Stand-in for the host platform, which is not available here: where a navigation goes: a screen (class and method), its parameters and the part of the page it opens in. */
package com.galtefen.vdp.ui.framework.foundation;

import java.util.LinkedHashMap;
import java.util.Map;

public class NavigateContext implements com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext {

	private String className;
	private String methodName;
	private String partName;
	private final Map<String, Object> parameters = new LinkedHashMap<>();

	public NavigateContext() {
	}

	/** A navigation to the screen of that class and method. */
	public NavigateContext(String className, String methodName) {
		this.className = className;
		this.methodName = methodName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	@Override
	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	/** Sets the parameters given. */
	public void setParameters(Map<String, Object> parameters) {
		this.parameters.putAll(parameters);
	}

	public Object getParameter(String name) {
		return parameters.get(name);
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	@Override
	public String toString() {
		return className + "/" + methodName + (partName == null ? "" : " in " + partName) + " " + parameters;
	}

	/** The object the screen opens on (its key). */
	public void setObjectName(String objectName) {
		setParameter("objectName", objectName);
	}

	@Override
	public Map<String, Object> getParameterMap() {
		return parameters;
	}

	@Override
	public Object getParameterObject(String name) {
		return parameters.get(name);
	}

	@Override
	public String getParameterString(String name) {
		Object value = parameters.get(name);
		return value == null ? null : String.valueOf(value);
	}
}
