/* Stand-in for the host platform, which is not available here: a list of options of which several are chosen: the value is their keys. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.interfaces.IOptionList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MultipleListInputComponent extends FieldInputComponent {

	private final List<IOptionList.IOption> options = new ArrayList<>();

	public void setOptions(Collection<? extends IOptionList.IOption> options) {
		this.options.clear();
		this.options.addAll(options);
	}

	@SuppressWarnings("unchecked")
	public Collection<Object> getSelectedKeys() {
		return (Collection<Object>) getValue();
	}

	public void setSelectedKeys(Collection<?> keys) {
		setValue(keys);
	}

	/** Keys of the list (none: an empty list). */
	@Override
	protected Object convert(Object value) {
		List<Object> keys = new ArrayList<>();
		for (Object key : value instanceof Collection ? (Collection<?>) value : value == null ? List.of() : List.of(value)) {
			if (options.stream().noneMatch(option -> option.getKey().equals(key))) {
				throw new IllegalArgumentException("Not an option of the list: " + key);
			}
			keys.add(key);
		}
		return keys;
	}

	@Override
	protected String kind() {
		return "multiple list";
	}
}
