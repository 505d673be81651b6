/* Stand-in for the host platform, which is not available here: a link of a page: its text, its address and the window it opens in. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.foundation.Widget;

public class CtlHyperLink extends Widget {

	private String text;
	private String url;
	private String target;

	public CtlHyperLink(String name, String text) {
		super(name);
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	private String rel;

	/** The link's rel (a lightbox group, say), or null. */
	public void setRel(String rel) {
		this.rel = rel;
	}

	@Override
	public String getHtml() {
		return "<a id=\"" + getName() + "\" href=\"" + (url == null ? "" : url) + "\"" + (target == null ? "" : " target=\"" + target + "\"") + (rel == null ? "" : " rel=\"" + rel + "\"") + ">" + (text == null ? "" : text) + "</a>";
	}

	@Override
	public String describe() {
		return getHtml();
	}
}
