/* Stand-in for the host platform, which is not available here: a text field value in several languages. */
package com.galtefen.vdp.localization.domain;

import com.galtefen.vdoc.sdk.interfaces.IDynamicLocalizationsWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicLocalizationsWrapper implements IDynamicLocalizationsWrapper {

	private final Map<String, String> messages = new LinkedHashMap<>();

	@Override
	public String getMessage(String language) {
		return messages.get(language);
	}

	@Override
	public String getLabel(String language) {
		return getMessage(language);
	}

	public void setMessage(String language, String message) {
		messages.put(language, message);
	}

	@Override
	public String toString() {
		return messages.toString();
	}
}
