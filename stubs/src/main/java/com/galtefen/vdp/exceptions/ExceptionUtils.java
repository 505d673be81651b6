/* Stand-in for the host platform, which is not available here: the platform's helpers for errors. */
package com.galtefen.vdp.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtils {

	private ExceptionUtils() {
	}

	/** The error as text: its stack trace. */
	public static String serializeException(Throwable error) {
		StringWriter text = new StringWriter();
		error.printStackTrace(new PrintWriter(text));
		return text.toString();
	}

	/** The error's stack trace as text. */
	public static String getStackTrace(Throwable error) {
		return serializeException(error);
	}
}
