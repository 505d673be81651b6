/* Stand-in for the host platform, which is not available here: HTML written as given. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.foundation.Widget;

public class CtlHtml extends Widget {

	private final String html;

	public CtlHtml(String html) {
		this.html = html;
	}

	public String getHtml() {
		return html;
	}

	@Override
	public String describe() {
		return "html " + html;
	}
}
