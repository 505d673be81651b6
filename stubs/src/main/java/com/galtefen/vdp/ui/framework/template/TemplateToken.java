/* Stand-in for the host platform, which is not available here: a piece of HTML written in a template as it is. */
package com.galtefen.vdp.ui.framework.template;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;

public class TemplateToken implements IWritable {

	private final String html;

	public TemplateToken(String html) {
		this.html = html;
	}

	@Override
	public String getHtml() {
		return html == null ? "" : html;
	}
}
