/* Stand-in for the host platform, which is not available here: turns script values back into Java values. */
package com.galtefen.vdp.ui.core.document;

import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public class StdConverterContext {

	public static Object unwrap(Object value) {
		if (value instanceof Wrapper) {
			return ((Wrapper) value).unwrap();
		}
		if (value instanceof Undefined) {
			return null;
		}
		return value instanceof CharSequence ? value.toString() : value;
	}
}
