/* Stand-in for the host platform, which is not available here: the selector of several users. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

public class MultipleUserInputComponent extends SelectorInputComponent {

	public MultipleUserInputComponent() {
		setParameter("multiple", "true");
	}
}
