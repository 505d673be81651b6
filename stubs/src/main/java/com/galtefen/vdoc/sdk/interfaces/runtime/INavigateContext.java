/* Stand-in for the host platform, which is not available here: what a screen is opened with: the parameters of the navigation to it. */
package com.galtefen.vdoc.sdk.interfaces.runtime;

import java.util.Map;

public interface INavigateContext {

	/** The parameters, by name. */
	Map<String, Object> getParameterMap();

	Object getParameterObject(String name);

	/** The parameter as a text, or null when there is none. */
	String getParameterString(String name);
}
