/* Stand-in for the host platform, which is not available here: a text box of a form field. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.document.AbstractField;

public class CtlTextBox extends CtlInputWidget {

	public CtlTextBox(AbstractField field) {
		super(field);
	}
}
