/* Stand-in for the host platform, which is not available here: the check box control of a document's field. */
package com.galtefen.vdp.ui.core.document.fields;

import com.galtefen.vdp.ui.framework.document.AbstractField;

public class CheckBoxField {

	private final AbstractField abstractField;

	public CheckBoxField(AbstractField abstractField) {
		this.abstractField = abstractField;
	}

	public AbstractField getAbstractField() {
		return abstractField;
	}
}
