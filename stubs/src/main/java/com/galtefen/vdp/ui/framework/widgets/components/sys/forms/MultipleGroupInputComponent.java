/* Stand-in for the host platform, which is not available here: the selector of several groups. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

public class MultipleGroupInputComponent extends SelectorInputComponent {

	public MultipleGroupInputComponent() {
		setParameter("multiple", "true");
	}
}
