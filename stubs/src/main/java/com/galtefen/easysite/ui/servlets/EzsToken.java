/* Stand-in for the host platform, which is not available here: the site servlet's access to the site module of the request on hand. */
package com.galtefen.easysite.ui.servlets;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.modules.ISiteModule;

public class EzsToken {

	/** The site module, whose execution context holds the request on hand. */
	public static ISiteModule getSiteModule() {
		return Modules.getSiteModule();
	}
}
