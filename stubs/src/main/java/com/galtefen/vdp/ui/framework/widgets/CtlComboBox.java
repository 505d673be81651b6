/* Stand-in for the host platform, which is not available here: a drop-down list of options; choosing one calls its change listeners. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.list.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CtlComboBox extends Widget {

	private final List<Option> options = new ArrayList<>();
	private Object selectedKey;
	private boolean throwEvents;
	private boolean editable = true;
	private boolean includeErrorInfo = true;
	private String errorInfo;
	private String description;
	private final List<String> messages = new ArrayList<>();

	public CtlComboBox(Collection<Option> options) {
		this.options.addAll(options);
	}

	public List<Option> getOptions() {
		return options;
	}

	public Object getSelectedKey() {
		return selectedKey;
	}

	/** Chooses the option of that key; with events thrown, the change listeners are called. */
	public void setSelectedKey(Object key) {
		Object old = selectedKey;
		selectedKey = key;
		if (throwEvents && (old == null ? key != null : !old.equals(key))) {
			fireChange(old, key);
		}
	}

	public boolean isEmpty() {
		return selectedKey == null;
	}

	public void setThrowEvents(boolean throwEvents) {
		this.throwEvents = throwEvents;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setIncludeErrorInfo(boolean includeErrorInfo) {
		this.includeErrorInfo = includeErrorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	/** The error shown under the list. */
	public String renderErrorInfo() {
		return includeErrorInfo && errorInfo != null ? "<span class=\"error\">" + errorInfo + "</span>" : "";
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDescription() {
		return description != null;
	}

	public String getJavascriptId() {
		return getName() == null ? "combo" + System.identityHashCode(this) : getName();
	}

	public void inform(String message) {
		messages.add(message);
	}

	public List<String> getMessages() {
		return messages;
	}

	@Override
	public String getHtml() {
		StringBuilder html = new StringBuilder("<select" + (editable ? "" : " disabled") + ">");
		for (Option option : options) {
			html.append("<option value=\"").append(option.getKey()).append('"').append(option.getKey().equals(selectedKey) ? " selected" : "").append('>')
					.append(option.getLabel()).append("</option>");
		}
		return html.append("</select>").toString();
	}
}
