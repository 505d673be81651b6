/* Stand-in for the host platform, which is not available here: fills a view screen from a view of a catalog. */
package com.galtefen.vdp.ui.core.providers.views;

import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.views.query.Definition;

public class XMLViewProvider {

	private final View viewObject;
	private final Definition viewDefinition;

	public XMLViewProvider(View viewObject, Definition viewDefinition) {
		this.viewObject = viewObject;
		this.viewDefinition = viewDefinition;
	}

	public View getViewObject() {
		return viewObject;
	}

	public Definition getViewDefinition() {
		return viewDefinition;
	}
}
