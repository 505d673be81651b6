/* Stand-in for the host platform, which is not available here: what binds a list component to its field. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.vdp.ui.framework.document.AbstractField;

public class ListFieldComponent {

	private AbstractField field;

	/** Binds the list to the field. */
	public void init(AbstractField field) {
		this.field = field;
	}

	/** Takes the field's options again from its list: the stand-in's lists are in memory, so they stand as the field holds them. */
	public void checkListConnection() {
		field.setList(field.getList());
	}
}
