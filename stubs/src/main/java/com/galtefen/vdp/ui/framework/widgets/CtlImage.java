/* Stand-in for the host platform, which is not available here: an image of the skin or of a file, with its tooltip. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.foundation.Widget;

public class CtlImage extends Widget {

	private final String uri;
	private String title;

	public CtlImage(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String describe() {
		return "image " + (url != null ? url : path != null ? path : uri) + (title == null ? "" : " \"" + title + "\"");
	}

	private String path;
	private String url;

	/** An image of the portal's skin, by its path. */
	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	/** The address the image is read from. */
	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
