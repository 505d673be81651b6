/* Stand-in for the host platform, which is not available here: where a navigation goes: a screen (class and method), its parameters and the part of the page it opens in. */
package com.galtefen.vdp.ui.framework.foundation;

import java.util.LinkedHashMap;
import java.util.Map;

public class NavigateContext {

	private String className;
	private String methodName;
	private String partName;
	private final Map<String, Object> parameters = new LinkedHashMap<>();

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

	public void setParameter(String name, Object value) {
		parameters.put(name, value);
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
}
