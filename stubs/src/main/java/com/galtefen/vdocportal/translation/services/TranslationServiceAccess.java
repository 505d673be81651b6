/* Stand-in for the host platform, which is not available here: the portal's translation service: its texts are the localization map's, read again on refresh. */
package com.galtefen.vdocportal.translation.services;

import com.galtefen.vdp.localization.structures.LocalizationMap;

public class TranslationServiceAccess {

	/** The languages the portal translates into: those the catalogs of the data support (English when none is given). */
	public static java.util.Collection<java.util.Locale> getAvailableLocales() {
		java.util.Set<java.util.Locale> locales = new java.util.LinkedHashSet<>();
		for (com.galtefen.vdp.catalog.domain.Catalog catalog : standin.Store.get().all(com.galtefen.vdp.catalog.domain.Catalog.class)) {
			String languages = catalog.getConfigSupportedLanguages();
			for (String language : (languages == null ? "en" : languages).split("[;,]")) {
				if (!language.trim().isEmpty()) {
					locales.add(java.util.Locale.forLanguageTag(language.trim()));
				}
			}
		}
		return locales;
	}

	/** Reads the custom translations again. */
	public static void refresh() throws Exception {
		LocalizationMap.refresh();
	}

	/** The text of the key in the bundle, in the language of the request (the host's when none). */
	public static String getTranslation(String bundle, String key, org.apache.turbine.util.RunData data, int kind, Object arguments) {
		return getTranslation(key, data, kind, arguments);
	}

	/** The text of the key in the language of the request (the host's when none). */
	public static String getTranslation(String key, org.apache.turbine.util.RunData data, int kind, Object arguments) {
		return LocalizationMap.getString(key);
	}
}
