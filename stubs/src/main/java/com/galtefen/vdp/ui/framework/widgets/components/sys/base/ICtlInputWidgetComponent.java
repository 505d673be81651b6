/* Stand-in for the host platform, which is not available here: a control that holds an input component. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;

public interface ICtlInputWidgetComponent {

	IFieldComponent getInputComponent();
}
