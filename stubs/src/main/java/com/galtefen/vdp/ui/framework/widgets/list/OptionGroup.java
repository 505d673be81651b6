/* Stand-in for the host platform, which is not available here: a titled group of options of a list. */
package com.galtefen.vdp.ui.framework.widgets.list;

import java.util.ArrayList;
import java.util.List;

public class OptionGroup extends Option<String> {

	private final List<Option> options = new ArrayList<>();

	public OptionGroup(String key, String label) {
		super(key, label);
	}

	public void addOption(Option option) {
		options.add(option);
	}

	public List<Option> getOptions() {
		return options;
	}

	@Override
	public String toString() {
		return getKey() + "=" + getLabel() + options;
	}
}
