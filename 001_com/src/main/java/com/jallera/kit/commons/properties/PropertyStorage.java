package com.jallera.kit.commons.properties;

import java.util.HashMap;
import java.util.Map;

/**
 * Values stored by typed {@link Property} keys. A property never set reads as null.
 */
public class PropertyStorage {

	private final Map<String, Object> values = new HashMap<String, Object>();

	public <T> T get(Property<T> property) {
		return property.getType().cast(values.get(property.getName()));
	}

	public <T> void set(Property<T> property, T value) {
		values.put(property.getName(), value);
	}
}
