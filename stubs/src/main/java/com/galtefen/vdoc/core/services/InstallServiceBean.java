/* Stand-in for the host platform, which is not available here: the installation's facts: the product version. */
package com.galtefen.vdoc.core.services;

import com.galtefen.vdoc.sdk.Modules;

public class InstallServiceBean {

	/** The product version of the portal configuration, as written there (for example 15.4.0). */
	public static String getProductCommercialVersion() {
		return Modules.getPortalModule().getConfiguration().getStringProperty("productVersion");
	}
}
