/* Stand-in for the host platform, which is not available here: a screen showing a page at an outside address. */
package com.galtefen.vdp.ui.framework.foundation.screens;

public class ExternalScreen {

	private final String url;

	public ExternalScreen(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
