/* Stand-in for the host platform, which is not available here: a read-only text of a form or sheet. */
package com.galtefen.vdp.ui.framework.widgets.components.sys.texts;

import com.galtefen.vdp.ui.framework.foundation.Widget;

public class TextComponent extends Widget {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String describe() {
		return "text \"" + (content == null ? "" : content) + "\"" + (isHidden() ? " (hidden)" : "");
	}
}
