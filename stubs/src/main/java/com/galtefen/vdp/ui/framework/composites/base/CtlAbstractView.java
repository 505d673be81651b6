/* Stand-in for the host platform, which is not available here: a screen that shows a view, filled by its provider. */
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdp.ui.framework.foundation.Navigator;

public class CtlAbstractView extends Navigator {

	private final Object provider;

	public CtlAbstractView(Object provider) {
		this.provider = provider;
	}

	public Object getProvider() {
		return provider;
	}
}
