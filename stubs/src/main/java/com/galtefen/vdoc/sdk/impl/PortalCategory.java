/* Stand-in for the host platform, which is not available here: a category of the libraries, as the portal's category selector hands it. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.ICategory;

public class PortalCategory extends BaseDomain implements ICategory {

	public PortalCategory(String name) {
		super("category", name);
	}

	/** The category is its own object. */
	@Override
	public Object getNativeObject() {
		return this;
	}
}
