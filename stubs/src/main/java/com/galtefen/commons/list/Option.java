/* Stand-in for the host platform, which is not available here: an option of a portal list: its key and the key of its label. */
package com.galtefen.commons.list;

public class Option {

	private final String key;
	private final String value;

	public Option(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	/** The key of the option's label. */
	public String getValue() {
		return value;
	}
}
