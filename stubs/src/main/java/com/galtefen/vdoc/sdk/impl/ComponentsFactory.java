/* Stand-in for the host platform, which is not available here: the site module's factory of components. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.sdk.components.sys.medias.ImageComponent;

public class ComponentsFactory {

	public ImageComponent newImageComponent() {
		return new ImageComponent();
	}
}
