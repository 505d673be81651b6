/* Stand-in for the host platform, which is not available here: an option of a list: a key and its label. */
package com.galtefen.vdp.ui.framework.widgets.list;

public class Option<T> implements com.galtefen.vdoc.sdk.interfaces.IOptionList.IOption {

	private final T key;
	private final String label;

	public Option(T key, String label) {
		this.key = key;
		this.label = label;
	}

	public T getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	/** The text shown: its label. */
	public String getText() {
		return label;
	}

	private String description;

	/** The help text shown beside the option, or null. */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return key + "=" + label;
	}
}
