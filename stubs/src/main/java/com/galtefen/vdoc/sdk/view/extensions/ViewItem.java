/* Stand-in for the host platform, which is not available here: a row of a view screen as its extensions see it: the resource and its cells. */
package com.galtefen.vdoc.sdk.view.extensions;

import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;

public class ViewItem {

	private final IResource resource;
	private final ViewModelItem viewModelItem;

	public ViewItem(IResource resource, ViewModelItem viewModelItem) {
		this.resource = resource;
		this.viewModelItem = viewModelItem;
	}

	public IResource getResource() {
		return resource;
	}

	public ViewModelItem getViewModelItem() {
		return viewModelItem;
	}
}
