/* Stand-in for the host platform, which is not available here: the host's own texts, by key, in the host's language; the static
 * strings of the data file, with {0}, {1}, ... filled. */
package com.galtefen.vdp.localization.structures;

import standin.Store;

public class LocalizationMap {

	public static String getString(String key, Object... arguments) {
		return Store.get().string(key, Store.get().getLanguage(), arguments);
	}

	/** The text of the key in that language, its {0}, {1}, ... filled. */
	public static String getString(String key, String language, Object[] arguments) {
		return Store.get().string(key, language, arguments);
	}

	/**
	 * Reads the custom translations again: each XML file of the custom folder's internationalization
	 * folder (res, id value, lang value) sets the static strings of its keys; gives the number of
	 * texts read.
	 */
	public static int refresh() throws Exception {
		java.io.File folder = new java.io.File(com.galtefen.vdoc.sdk.Modules.getPortalModule().getConfiguration().getCustomFolder(), "internationalization");
		java.io.File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".xml"));
		int count = 0;
		for (java.io.File file : files == null ? new java.io.File[0] : files) {
			org.w3c.dom.NodeList ids = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("id");
			for (int i = 0; i < ids.getLength(); i++) {
				org.w3c.dom.Element id = (org.w3c.dom.Element) ids.item(i);
				org.w3c.dom.NodeList langs = id.getElementsByTagName("lang");
				for (int j = 0; j < langs.getLength(); j++) {
					org.w3c.dom.Element lang = (org.w3c.dom.Element) langs.item(j);
					Store.get().strings(lang.getAttribute("value")).put(id.getAttribute("value"), lang.getTextContent());
					count++;
				}
			}
		}
		Store.get().record("refreshed the localization map: " + count + " texts from " + folder);
		return count;
	}
}
