/* Stand-in for the host platform, which is not available here: the form designer's editor of a number component: its parameters min and max are numbers of the component's type. */
package com.galtefen.easysite.components.forms.sys.forms;

import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent;

public class NumberFieldEditorExtension extends BaseFieldEditorExtension {

	/** True when the document holds a field of each name (the section is the editor's one section of parameters). */
	protected boolean isFieldsContainsInSection(ISection section, String[] names) {
		for (String name : names) {
			if (getDocument().getAbstractFieldByName(name) == null) {
				return false;
			}
		}
		return true;
	}

	/** The host's own check of the parameters typed: each input of the section holds a value it accepts. */
	@SuppressWarnings("unused")
	private boolean check_TemporaryField(ISection section) {
		boolean valid = true;
		for (AbstractField field : getDocument().getFields()) {
			Widget widget = field.getDefaultWidget();
			if (widget instanceof BaseFieldComponent && !((BaseFieldComponent) widget).validate(true)) {
				valid = false;
			}
		}
		return valid;
	}

	@Override
	public boolean validate(boolean checkMandatory, ISection section) {
		return check_TemporaryField(section);
	}
}
