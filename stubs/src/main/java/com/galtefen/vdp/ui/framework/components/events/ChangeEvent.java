/* Stand-in for the host platform, which is not available here: a change of a field's or widget's value. */
package com.galtefen.vdp.ui.framework.components.events;

import com.galtefen.vdp.ui.framework.foundation.Component;

public class ChangeEvent {

	private final Component source;
	private final Object oldValue;
	private final Object newValue;

	public ChangeEvent(Component source, Object oldValue, Object newValue) {
		this.source = source;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Component getSource() {
		return source;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
