/* Stand-in for the host platform, which is not available here: the portal's folders: its storage, WAR and custom folders, from the
 * portal configuration (storageFolder, warFolder, customFolder). */
package com.galtefen.vdp.ui.framework;

import com.galtefen.vdoc.sdk.Modules;

public class Constants {

	public static final String DEFAULT_STORAGE = Modules.getPortalModule().getConfiguration().getStringProperty("storageFolder");
	public static final String WAR_FOLDER = Modules.getPortalModule().getConfiguration().getStringProperty("warFolder");
	public static final String WEB_STORAGE_CUSTOM_FOLDER = Modules.getPortalModule().getConfiguration().getStringProperty("customFolder");

	/** The kind of screen container a page runs in. */
	public enum ContainerFamily {
		PORTAL, EASYSITE
	}
}
