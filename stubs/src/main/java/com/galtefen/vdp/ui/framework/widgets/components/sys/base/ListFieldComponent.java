/* Stand-in for the host platform, which is not available here: what binds a list component to its field: the field's options. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.vdp.ui.framework.document.AbstractField;

import java.util.Collection;

public class ListFieldComponent {

	private AbstractField field;
	private Collection<?> options;

	/** Binds the list to the field. */
	public void init(AbstractField field) {
		this.field = field;
	}

	/** Takes the field's options again (its list's connection may give others). */
	public void checkListConnection() {
		options = field.getList();
	}

	public Collection<?> getOptions() {
		return options;
	}
}
