/* Stand-in for the host platform, which is not available here: a view screen, on a page of its own or embedded in a form. */
package com.galtefen.vdp.ui.framework.composites;

import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;

public class CtlView extends CtlAbstractView {

	private boolean embedded;

	public CtlView(Object provider) {
		super(provider);
	}

	/** True when the view is shown inside a form. */
	public boolean isEmbedded() {
		return embedded;
	}

	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}
}
