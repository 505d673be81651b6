/* Stand-in for the host platform, which is not available here: a text written into the page as HTML, as given. */
package com.galtefen.vdp.ui.framework.widgets;

public class CtlHtmlText extends CtlHtml {

	public CtlHtmlText(String html) {
		super(html);
	}
}
