/* Stand-in for the host platform, which is not available here: the selector of a resource, through a view (parameter view: the view's protocol URI). */
package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent;

public class ResourceSelectorInputComponent extends SelectorInputComponent {

	private String selectorView;

	/** Builds the selector's part again from the parameters: it now browses the view given. */
	public void refreshSelectorPart() {
		selectorView = getParameterString("view");
	}

	@Override
	protected String kind() {
		return "resource selector" + (selectorView == null ? "" : " (view " + selectorView + ")");
	}
}
