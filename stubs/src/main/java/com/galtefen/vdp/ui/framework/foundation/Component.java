/* Stand-in for the host platform, which is not available here: a part of a screen: a name, shown or hidden, listed by the launcher. */
package com.galtefen.vdp.ui.framework.foundation;

import java.util.List;

public class Component implements com.galtefen.vdoc.sdk.interfaces.ui.IWidget {

	/** The user interface's log. */
	public static final com.galtefen.vdoc.sdk.utils.Logger LOGGER = com.galtefen.vdoc.sdk.utils.Logger.getLogger(Component.class);

	private String name;
	private boolean hidden;

	public Component() {
	}

	public Component(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/** What the launcher prints of this part, after its indent. */
	public String describe() {
		return getClass().getSimpleName() + (name == null ? "" : " " + name) + (hidden ? " (hidden)" : "");
	}

	/** Adds this part and what it holds to the listing of a screen. */
	public void list(List<String> lines, String indent) {
		lines.add(indent + describe());
	}

	/** Listens to the changes of the part's value; a part that holds no value (see Widget) never calls it. */
	public void addChangeListener(com.galtefen.vdp.ui.framework.components.listeners.ChangeListener listener) {
	}

	/** The text of the key in the user's language. */
	public String getStaticString(String key, Object... arguments) {
		return com.galtefen.vdoc.sdk.Modules.getPortalModule().getStaticString(key, arguments);
	}
}
