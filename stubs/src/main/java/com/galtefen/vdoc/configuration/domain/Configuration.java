/* Stand-in for the host platform, which is not available here: a named configuration: its properties (texts or lists of texts) and
 * user data; the portal's one also gives the WAR and custom folders and the product version. */
package com.galtefen.vdoc.configuration.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.versions.IVersion;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.Store;

public class Configuration extends BaseDomain implements IConfiguration {

	public static final String SERVER_CONFIGURATION = "server";
	public static final String PORTAL_CONFIGURATION = "portal";

	private final Map<String, Object> properties = new LinkedHashMap<>();
	private byte[] userData;

	public Configuration(String name) {
		super("configuration", name);
	}

	public byte[] getUserData() {
		return userData;
	}

	public void setUserData(byte[] userData) {
		this.userData = userData;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	/** Sets a property (a text or an array of texts); reported as a change. */
	public void setProperty(String name, Object value) {
		Object old = properties.put(name, value);
		Store.get().changed(() -> properties.put(name, old));
		Store.get().record("set " + this + " property " + name + " = " + Store.describe(value instanceof Object[] ? java.util.List.of((Object[]) value) : value));
	}

	/** Loads a property without reporting it. */
	public void putProperty(String name, Object value) {
		properties.put(name, value);
	}

	@Override
	public String getStringProperty(String name) {
		Object value = properties.get(name);
		return value instanceof String[] ? String.join(",", (String[]) value) : (String) value;
	}

	@Override
	public String getStringProperty(String name, String defaultValue) {
		String value = getStringProperty(name);
		return value == null ? defaultValue : value;
	}

	/** The user properties are the configuration's properties. */
	@Override
	public String getStringUserProperty(String name) {
		return getStringProperty(name);
	}

	@Override
	public String getStringUserProperty(String name, String defaultValue) {
		return getStringProperty(name, defaultValue);
	}

	@Override
	public boolean getBooleanUserProperty(String name, boolean defaultValue) {
		String value = getStringProperty(name);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	@Override
	public int getIntegerUserProperty(String name, int defaultValue) {
		String value = getStringProperty(name);
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	@Override
	public File getWARFolder() {
		return new File(getStringProperty("warFolder"));
	}

	@Override
	public File getCustomFolder() {
		return new File(getStringProperty("customFolder"));
	}

	/** The product version, from the property productVersion (major.minor.update). */
	@Override
	public IVersion getProductVersion() {
		String[] parts = getStringProperty("productVersion").split("\\.");
		return new IVersion() {

			@Override
			public int getMajor() {
				return Integer.parseInt(parts[0]);
			}

			@Override
			public int getMinor() {
				return parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
			}

			@Override
			public int getUpdate() {
				return parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
			}
		};
	}

	@Override
	public boolean getBooleanProperty(String name) {
		String value = getStringProperty(name);
		return value != null && Boolean.parseBoolean(value.trim());
	}

	@Override
	public String[] getStringArrayProperty(String name) {
		Object value = properties.get(name);
		return value == null ? null : value instanceof String[] ? (String[]) value : new String[] { (String) value };
	}

	@Override
	public boolean getBooleanProperty(String name, boolean defaultValue) {
		String value = getStringProperty(name);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}
