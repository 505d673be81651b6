/* Stand-in for the host platform, which is not available here: a widget of a screen: it carries a parameter of the kit's and calls its change listeners when its value changes. */
package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;

import java.util.ArrayList;
import java.util.List;

public class Widget extends Component implements com.galtefen.vdoc.sdk.interfaces.ui.IWritable {

	private Object param;
	private final List<ChangeListener> changeListeners = new ArrayList<>();

	public Widget() {
	}

	public Widget(String name) {
		super(name);
	}

	private boolean editable = true;

	/** The user may change the widget's value. */
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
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

	/** The HTML the widget writes on the page: what it renders, or what the launcher lists of it when it renders itself. */
	@Override
	public String getHtml() {
		try {
			com.galtefen.vdoc.sdk.interfaces.ui.IWritable written = render();
			return written == this || written == null ? describe() : written.getHtml();
		}
		catch (com.galtefen.vdoc.sdk.exceptions.RenderException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The control the widget writes on the page: here itself. */
	public com.galtefen.vdoc.sdk.interfaces.ui.IWritable render() throws com.galtefen.vdoc.sdk.exceptions.RenderException {
		return this;
	}

	/** The page puts the keyboard's focus on the widget when it is next written. */
	public void focus() {
		getNavigator().getRootNavigator().getMessages().add("focus: " + getName());
	}

	/** Shows the value of its field again; a widget that holds no value has nothing to show. */
	public void updateControl() {
	}

	public Navigator getNavigator() {
		return Navigator.getNavigator();
	}

	/** A text of the portal in the user's language. */
	public String getStaticString(String key, Object... arguments) {
		return com.galtefen.vdoc.sdk.Modules.getPortalModule().getStaticString(key, arguments);
	}

	public ChangeListener removeChangeListener(ChangeListener listener) {
		return changeListeners.remove(listener) ? listener : null;
	}

	public void removeChangeListeners() {
		changeListeners.clear();
	}

	public boolean hasChangeListeners() {
		return !changeListeners.isEmpty();
	}

	/** The value of the field this widget edits changed: each change listener in turn, the field as the event's source. */
	public void fireChange(Component source, Object oldValue, Object newValue) {
		for (ChangeListener listener : new ArrayList<>(changeListeners)) {
			listener.onChange(new ChangeEvent(source, oldValue, newValue));
		}
	}

	private final java.util.Map<String, String> tagAttributes = new java.util.LinkedHashMap<>();

	/** An attribute of the widget's tag (id, class, ...). */
	public void addAttribute(String name, String value) {
		tagAttributes.put(name, value);
	}

	public java.util.Map<String, String> getTagAttributes() {
		return tagAttributes;
	}
}
