/* Stand-in for the host platform, which is not available here: the named objects a form script sees. */
package com.galtefen.vdp.ui.core.document;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormContextMap {

	private final Map<String, Object> values = new LinkedHashMap<>();

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public Map<String, Object> getValues() {
		return values;
	}
}
