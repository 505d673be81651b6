/* Stand-in for the host platform, which is not available here: the image component of a site page: its source and where its link opens. */
package com.galtefen.sdk.components.sys.medias;

import com.galtefen.easysite.dao.domain.impl.ComponentImpl;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public class ImageComponent extends ComponentImpl {

	public ImageComponent() {
		super("sys.medias.image");
	}

	/** The element the image shows (its protocol URI is kept as the value source). */
	public void setSourceRef(IProtocolSupport source) {
		setValue("source", source == null ? null : source.getProtocolURI());
	}

	public void setLinkTarget(String target) {
		setValue("linkTarget", target);
	}
}
