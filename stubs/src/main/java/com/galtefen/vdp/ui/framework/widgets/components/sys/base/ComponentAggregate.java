/* Stand-in for the host platform, which is not available here: what binds a component of a form to its field. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.vdp.ui.framework.document.fields.IAbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;

public class ComponentAggregate {

	private final BaseFieldComponent component;

	public ComponentAggregate(BaseFieldComponent component) {
		this.component = component;
	}

	public IAbstractField getAbstractField() {
		return component.getField();
	}

	/** Shows the field's value in the component; an error is shown to the user, not thrown. */
	public void safeUpdateControl() {
		try {
			component.updateControl();
		}
		catch (RuntimeException e) {
			Navigator.getNavigator().processErrors(e, true);
		}
	}
}
