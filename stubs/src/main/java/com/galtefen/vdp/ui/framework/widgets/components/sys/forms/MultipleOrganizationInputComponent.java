/* Stand-in for the host platform, which is not available here: the selector of several organizations. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

public class MultipleOrganizationInputComponent extends SelectorInputComponent {

	public MultipleOrganizationInputComponent() {
		setParameter("multiple", "true");
	}
}
