/* Stand-in for the host platform, which is not available here: the host's own texts, by key, in the host's language; the static
 * strings of the data file, with {0}, {1}, ... filled. */
package com.galtefen.vdp.localization.structures;

import standin.Store;

public class LocalizationMap {

	public static String getString(String key, Object... arguments) {
		return Store.get().string(key, Store.get().getLanguage(), arguments);
	}
}
