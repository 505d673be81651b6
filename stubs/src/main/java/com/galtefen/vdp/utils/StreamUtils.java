/* Stand-in for the host platform, which is not available here: the platform's stream helpers. */
package com.galtefen.vdp.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	/** Copies the input to the output, to its end. */
	public static void Copy(InputStream input, OutputStream output) throws IOException {
		input.transferTo(output);
	}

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
