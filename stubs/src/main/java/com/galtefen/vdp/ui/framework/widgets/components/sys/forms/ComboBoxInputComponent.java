/* Stand-in for the host platform, which is not available here: a list of options whose chosen key is the value. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdp.ui.framework.widgets.list.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ComboBoxInputComponent extends FieldInputComponent {

	private final List<IOptionList.IOption> list = new ArrayList<>();

	public void setList(Collection<Option> options) {
		setOptions(options);
	}

	/** The options the list offers. */
	public void setOptions(Collection<? extends IOptionList.IOption> options) {
		list.clear();
		list.addAll(options);
	}

	public Object getSelectedKey() {
		return getValue();
	}

	public void setSelectedKey(Object key) {
		setValue(key);
	}

	/** A key of the list, or nothing. */
	@Override
	protected Object convert(Object value) {
		if (value != null && list.stream().noneMatch(option -> option.getKey().equals(value))) {
			throw new IllegalArgumentException("Not an option of the list: " + value);
		}
		return value;
	}

	@Override
	protected String kind() {
		return "list";
	}

	@Override
	public String getHtml() {
		StringBuilder html = new StringBuilder("<select name=\"" + getName() + "\">");
		for (IOptionList.IOption option : list) {
			html.append("<option value=\"").append(option.getKey()).append('"').append(option.getKey().equals(getValue()) ? " selected" : "").append('>')
					.append(option.getLabel()).append("</option>");
		}
		return html.append("</select>").toString();
	}
}
