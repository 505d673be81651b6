/* Stand-in for the host platform, which is not available here: a web site of the site module. */
package com.galtefen.easysite.dao.domain.impl;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.ISite;

public class SiteImpl extends BaseDomain implements ISite {

	public SiteImpl(String name) {
		super("site", name);
	}
}
