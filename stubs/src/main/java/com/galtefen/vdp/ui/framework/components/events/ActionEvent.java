/* Stand-in for the host platform, which is not available here: a click on a button or menu item. */
package com.galtefen.vdp.ui.framework.components.events;

public class ActionEvent {

	private final Object source;

	public ActionEvent(Object source) {
		this.source = source;
	}

	/** An event of that number; the stand-in's events are all clicks (1). */
	public ActionEvent(Object source, int id) {
		this(source);
	}

	public Object getSource() {
		return source;
	}
}
