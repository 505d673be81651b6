/* Stand-in for the host platform, which is not available here: the helper that takes the accents off a text. */
package com.galtefen.commons.utils;

import java.text.Normalizer;

public final class ISOAccentRemover {

	private ISOAccentRemover() {
	}

	/** The text with its accented letters written without their accents. */
	public static String getString(String text) {
		return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}
}
