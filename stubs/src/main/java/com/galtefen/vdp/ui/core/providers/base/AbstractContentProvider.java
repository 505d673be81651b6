/* Stand-in for the host platform, which is not available here: base of the content providers: what the host hands (the navigation's parameters, the content screen), the model it fills (init, then loadContent). */
package com.galtefen.vdp.ui.core.providers.base;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractContent;
import com.galtefen.vdp.ui.framework.composites.base.models.contents.ContentModel;
import com.galtefen.vdp.ui.framework.foundation.Navigator;

public abstract class AbstractContentProvider {

	protected final INavigateContext context;
	protected final CtlAbstractContent widget;
	protected final ContentModel model;

	public AbstractContentProvider(INavigateContext context, CtlAbstractContent widget) {
		this.context = context;
		this.widget = widget;
		this.model = widget.getModel();
	}

	/** Prepares the model (its columns). */
	public void init() {
	}

	/** Fills the model's item. */
	public void loadContent() {
	}

	public Object getModel() {
		return model;
	}

	public Navigator getNavigator() {
		return Navigator.getNavigator();
	}
}
