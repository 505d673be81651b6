/* Stand-in for the host platform, which is not available here: reads and changes the portal's configuration properties. */
package com.galtefen.vdoc.core.helpers;

import com.galtefen.vdoc.configuration.domain.Configuration;
import com.galtefen.vdoc.sdk.Modules;

public class ConfigurationHelper {

	public static Configuration getConfiguration() {
		return (Configuration) Modules.getPortalModule().getConfiguration();
	}

	public static String getString(String name) {
		return getConfiguration().getStringProperty(name);
	}

	/** The property as a list of texts: an array, or a text of values separated by ",". */
	public static String[] getStringArray(String name) {
		Object value = getConfiguration().getProperty(name);
		return value == null ? new String[0] : value instanceof String[] ? (String[]) value : ((String) value).split(",");
	}
}
