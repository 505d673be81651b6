/* Stand-in for the host platform, which is not available here: the selector of several localizations. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

public class MultipleLocalizationInputComponent extends SelectorInputComponent {

	public MultipleLocalizationInputComponent() {
		setParameter("multiple", "true");
	}
}
