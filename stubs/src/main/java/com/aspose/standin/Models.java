/* Stand-in for Aspose (an office renderer and converter), which is not available here: links an object of the stand-in's API to the plain model behind it (see PlainForm), for the stand-in's classes in other packages that need the model. */
package com.aspose.standin;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Which model an API object stands for. The API classes keep their models private; a class of another
 * package (a rendering device, say) finds the model here. Links go with their objects.
 */
public final class Models {

	private static final Map<Object, Object> LINKS = Collections.synchronizedMap(new WeakHashMap<>());

	private Models() {
	}

	/** Records that the API object stands for model. */
	public static void link(final Object apiObject, final Object model) {
		LINKS.put(apiObject, model);
	}

	/** The model of an API object, of the type expected. */
	public static <T> T modelOf(final Object apiObject, final Class<T> type) {
		if (apiObject == null) {
			throw new IllegalArgumentException("No " + type.getSimpleName() + " given.");
		}
		final Object model = LINKS.get(apiObject);
		if (!type.isInstance(model)) {
			throw new IllegalStateException(apiObject.getClass().getName() + " has no " + type.getSimpleName() + " behind it.");
		}
		return type.cast(model);
	}
}
