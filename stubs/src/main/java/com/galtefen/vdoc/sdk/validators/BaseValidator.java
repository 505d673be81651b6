/* Stand-in for the host platform, which is not available here: base of the field validators. */
package com.galtefen.vdoc.sdk.validators;

import java.util.List;

import standin.Store;

public abstract class BaseValidator<T> {

	public abstract boolean validate(T value, List<String> params);

	/** By default the static string sys.validator.<class name>.error. */
	public String getErrorMessage(List<String> params, String language) {
		return getStaticString("sys.validator." + getClass().getSimpleName() + ".error", language, new String[0]);
	}

	public String getStaticString(String key, String language, String[] arguments) {
		return Store.get().string(key, language, (Object[]) arguments);
	}
}
