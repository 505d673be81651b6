/* Stand-in for the host platform, which is not available here: a button; a click calls its listeners, or its own renderer when it opens a new window. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.ArrayList;
import java.util.List;

public class CtlButton extends CtlAbstractAction {

	private CtlText label;
	private String target;
	private IRenderer customRenderer;
	private final List<ActionListener> listeners = new ArrayList<>();

	public CtlButton(String name, CtlText label) {
		super(name);
		this.label = label;
	}

	public CtlText getLabel() {
		return label;
	}

	public void setLabel(CtlText label) {
		this.label = label;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	private String onclick;

	/** The script the page runs on a click, before the button's own work. */
	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public IRenderer getCustomRenderer() {
		return customRenderer;
	}

	public void setCustomRenderer(IRenderer customRenderer) {
		this.customRenderer = customRenderer;
	}

	@Override
	public void removeActionListeners() {
		listeners.clear();
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	/** A click: each listener in turn. */
	public void click() {
		for (ActionListener listener : new ArrayList<>(listeners)) {
			listener.onClick(new ActionEvent(this));
		}
	}

	@Override
	public String describe() {
		return "button " + getName() + " \"" + (label == null ? "" : label.getText()) + "\"" + (target == null ? "" : " target " + target) + (isHidden() ? " (hidden)" : "");
	}

	private int style;
	private final List<String> cssStyles = new ArrayList<>();

	/** The look of the button (the host's style number). */
	public void setStyle(int style) {
		this.style = style;
	}

	public int getStyle() {
		return style;
	}

	/** A CSS class more on the button. */
	public void addAdditionnalCssStyle(String cssStyle) {
		cssStyles.add(cssStyle);
	}

	/** The key of the button on the page. */
	public String getUserId() {
		return getName();
	}

	/** The script that fires the button from the page, with an argument. */
	public String buildFireMessage(String userId, String argument) {
		return "javascript:fireEvent('" + userId + "','" + argument + "');";
	}

	/** The button as a page shows it. */
	@Override
	public String getHtml() {
		return "<button name=\"" + getName() + "\"" + (cssStyles.isEmpty() ? "" : " class=\"" + String.join(" ", cssStyles) + "\"") + (target == null ? "" : " data-target=\"" + target + "\"") + ">" + (label == null ? "" : label.getHtml()) + "</button>";
	}
}
