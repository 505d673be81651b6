/* Stand-in for the host platform, which is not available here: called when a button or menu item is clicked. */
package com.galtefen.vdp.ui.framework.components.listeners;

import com.galtefen.vdp.ui.framework.components.events.ActionEvent;

public interface ActionListener {

	void onClick(ActionEvent event);
}
