/* Stand-in for the host platform, which is not available here: the SDK's stream helpers. */
package com.galtefen.vdoc.sdk.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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

	public static void Copy(InputStream input, OutputStream output) throws IOException {
		input.transferTo(output);
	}
	/** Copies the input into the output, then closes the input; an error is thrown, unchecked. */
	public static void CopySafe(InputStream input, OutputStream output) {
		try {
			input.transferTo(output);
		}
		catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		finally {
			CloseSafe(input);
		}
	}

}
