/* Stand-in for the host platform, which is not available here: base of the widgets that act when clicked (buttons). */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.foundation.Widget;

public abstract class CtlAbstractAction extends Widget {

	protected CtlAbstractAction(String name) {
		super(name);
	}

	/** Forgets the listeners: a click does nothing any more. */
	public abstract void removeActionListeners();
}
