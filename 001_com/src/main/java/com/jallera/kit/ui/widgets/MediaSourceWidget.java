package com.jallera.kit.ui.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.utils.HTMLUtils;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.jallera.kit.ui.widgets.base.BaseWidget;

/**
 * A source of an audio or video widget: the URL of the media and its MIME type, written as the
 * player's source tag.
 */
public class MediaSourceWidget extends BaseWidget {

	private String url;
	private String mediaType;

	@Override
	public IWritable render() throws RenderException {
		return new TemplateToken("<source src=\"" + HTMLUtils.getHTMLAttrString(getUrl()) + "\" type=\""
				+ HTMLUtils.getHTMLAttrString(getMediaType()) + "\"/>");
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
}
