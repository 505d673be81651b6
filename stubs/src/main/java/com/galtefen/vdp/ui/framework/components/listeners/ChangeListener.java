/* Stand-in for the host platform, which is not available here: called when a field's or widget's value changes. */
package com.galtefen.vdp.ui.framework.components.listeners;

import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;

public interface ChangeListener {

	void onChange(ChangeEvent event);
}
