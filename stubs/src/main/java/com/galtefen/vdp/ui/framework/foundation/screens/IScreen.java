/* Stand-in for the host platform, which is not available here: the screen on show, by its root widget. */
package com.galtefen.vdp.ui.framework.foundation.screens;

import com.galtefen.vdp.ui.framework.foundation.Widget;

public interface IScreen {

	/** The widget the screen shows (a form, a view), or null. */
	Widget getRootWidget();
}
