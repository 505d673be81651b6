package com.jallera.kit.commons.properties;

/**
 * A typed key of a {@link PropertyStorage}: its name and the class of its values.
 *
 * @param <T> the type of the values stored under this key
 */
public class Property<T> {

	private final Class<T> type;
	private final String name;

	public Property(Class<T> type, String name) {
		this.type = type;
		this.name = name;
	}

	public Class<T> getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
