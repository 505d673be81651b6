/* Stand-in for the host platform, which is not available here: the platform's stream helpers. */
package com.galtefen.vdp.utils;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

	/** Closes, ignoring null and errors. */
	public static void CloseSafe(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		}
		catch (IOException e) {
			// closing quietly
		}
	}
}
