/* Stand-in for the host platform, which is not available here: a static string of the portal, in the language of the logged-on user. */
package com.galtefen.vdp.ui.framework.widgets;

import standin.Store;

public class CtlLocalizedText extends CtlText {

	private final Object[] arguments;

	public CtlLocalizedText(String key, Object... arguments) {
		super(key);
		this.arguments = arguments;
	}

	/** The static string of the key, or the key itself where the portal has none. */
	@Override
	public String getText() {
		return Store.get().string(super.getText(), Store.get().getLanguage(), arguments);
	}
}
