/* Stand-in for the host platform, which is not available here: a row of a view screen, known by its key (its resource's protocol URI), with the value or widget of each cell. */
package com.galtefen.vdp.ui.framework.composites.base.models.views;

import java.util.LinkedHashMap;
import java.util.Map;

public class ViewModelItem {

	private final Object key;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public ViewModelItem(Object key) {
		this.key = key;
	}

	public Object getKey() {
		return key;
	}

	public Object getValue(String column) {
		return values.get(column);
	}

	public void setValue(String column, Object value) {
		values.put(column, value);
	}

	public Map<String, Object> getValues() {
		return values;
	}
}
