/* Stand-in for the host platform, which is not available here: the library service's settings. */
package com.galtefen.webdrive.services;

import com.galtefen.vdoc.sdk.Modules;

public class WebdriveServiceAccess {

	/** True when downloads are a permission of their own: the portal property webdrive.download.security is true. */
	public static boolean isDownloadSecurityGrantToManage() {
		return Boolean.parseBoolean(Modules.getPortalModule().getConfiguration().getStringProperty("webdrive.download.security", "false"));
	}
}
