/*
 * Exposes portal folder paths as static strings, read from the portal module's configuration once
 * when the class loads; the web storage folder is the custom folder's parent.
 */
package com.galtefen.vdoc.core;

import com.galtefen.vdoc.sdk.Modules;

public class EJBConstants {

	public static String WAR_FOLDER = Modules.getPortalModule().getConfiguration().getWARFolder().toString();
	public static String WEB_STORAGE_FOLDER = Modules.getPortalModule().getConfiguration().getCustomFolder().getParent().toString();
	public static String WEB_STORAGE_CUSTOM_FOLDER = Modules.getPortalModule().getConfiguration().getCustomFolder().toString();

}
