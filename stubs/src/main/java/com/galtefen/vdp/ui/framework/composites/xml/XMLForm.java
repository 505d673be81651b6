/* Stand-in for the host platform, which is not available here: a form screen built from an XML description, with the parameters of the navigation that opened it. */
package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Widget;

public class XMLForm extends Widget {

	private final INavigateContext context;

	public XMLForm(String name, INavigateContext context) {
		super(name);
		this.context = context;
	}

	/** The parameters the form was opened with. */
	public INavigateContext getContext() {
		return context;
	}
}
