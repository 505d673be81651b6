/* Stand-in for the host platform, which is not available here: a configuration: named properties, and for the portal its folders and version. */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.interfaces.versions.IVersion;

import java.io.File;

public interface IConfiguration {

	String getStringProperty(String name);

	String getStringUserProperty(String name);

	String getStringProperty(String name, String defaultValue);

	String getStringUserProperty(String name, String defaultValue);

	boolean getBooleanUserProperty(String name, boolean defaultValue);

	int getIntegerUserProperty(String name, int defaultValue);

	File getWARFolder();

	File getCustomFolder();

	IVersion getProductVersion();

	/** The property as a boolean: false when it is not set. */
	boolean getBooleanProperty(String name);

	/** The property as a boolean, or the default when it is not set. */
	boolean getBooleanProperty(String name, boolean defaultValue);

	/** The property as a list of texts (a text is a list of one), or null when it is not set. */
	String[] getStringArrayProperty(String name);
}
