/* Stand-in for the host platform, which is not available here: a list that picks several of its options, typed with completion. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The options offered; the value chosen is the field's. */
public class CtlAutocompleteMultipleList extends Widget {

	private final List<IOptionList.IOption> options = new ArrayList<>();

	public CtlAutocompleteMultipleList() {
	}

	/** The options offered, in order. */
	public void setList(Collection<? extends IOptionList.IOption> list) {
		options.clear();
		if (list != null) {
			options.addAll(list);
		}
	}

	public List<IOptionList.IOption> getList() {
		return options;
	}

	@Override
	public String describe() {
		List<String> labels = new ArrayList<>();
		options.forEach(option -> labels.add(option.getLabel()));
		return "CtlAutocompleteMultipleList options " + labels;
	}
}
