/* Stand-in for the host platform, which is not available here: the selector of several storage resources. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

public class MultipleStorageDataInputComponent extends SelectorInputComponent {

	public MultipleStorageDataInputComponent() {
		setParameter("multiple", "true");
	}
}
