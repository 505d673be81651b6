/* Stand-in for the host platform, which is not available here: a widget of a screen: it carries a parameter of the kit's and calls its change listeners when its value changes. */
package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;

import java.util.ArrayList;
import java.util.List;

public class Widget extends Component {

	private Object param;
	private final List<ChangeListener> changeListeners = new ArrayList<>();

	public Widget() {
	}

	public Widget(String name) {
		super(name);
	}

	public Object getParam() {
		return param;
	}

	public void setParam(Object param) {
		this.param = param;
	}

	public void addChangeListener(ChangeListener listener) {
		changeListeners.add(listener);
	}

	/** The value changed: each change listener in turn. */
	public void fireChange(Object oldValue, Object newValue) {
		for (ChangeListener listener : new ArrayList<>(changeListeners)) {
			listener.onChange(new ChangeEvent(this, oldValue, newValue));
		}
	}
}
