/* Stand-in for the host platform, which is not available here: the portal's folders: its storage, WAR and custom folders, from the
 * portal configuration (storageFolder, warFolder, customFolder). */
package com.galtefen.vdp.ui.framework;

import com.galtefen.vdoc.sdk.Modules;

public class Constants {

	public static final String DEFAULT_STORAGE = Modules.getPortalModule().getConfiguration().getStringProperty("storageFolder");
	public static final String WAR_FOLDER = Modules.getPortalModule().getConfiguration().getStringProperty("warFolder");
	/** The folder of the controls' templates, below the storage folder. */
	public static final String DEFAULT_CONTROLS = "/custom/controls/";
	/** The portal's custom folder (customFolder). */
	public static final String DEFAULT_CUSTOM = Modules.getPortalModule().getConfiguration().getStringProperty("customFolder");
	public static final String WEB_STORAGE_CUSTOM_FOLDER = Modules.getPortalModule().getConfiguration().getStringProperty("customFolder");
	/** The folder of the files uploaded or generated for a download (uploadFolder, else the temporary folder). */
	public static final String UPLOAD_DIR = Modules.getPortalModule().getConfiguration().getStringProperty("uploadFolder", System.getProperty("java.io.tmpdir"));

	/** The kind of screen container a page runs in. */
	public enum ContainerFamily {
		PORTAL, EASYSITE
	}
}
