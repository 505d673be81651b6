/* Stand-in for the host platform, which is not available here: a plain text shown on a screen. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.foundation.Widget;

public class CtlText extends Widget {

	private String text;

	public CtlText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String describe() {
		return "\"" + getText() + "\"" + (isHidden() ? " (hidden)" : "");
	}

	/** The text, escaped, as a page shows it. */
	@Override
	public String getHtml() {
		return getText() == null ? "" : getText().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
