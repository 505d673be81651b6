/* Stand-in for the host platform, which is not available here: the host's logger; writes to the standard error stream. */
package com.galtefen.vdoc.sdk.utils;

public class Logger {

	private final String name;
	/** The lines logged, as the launcher reports them. */
	private static final java.util.List<String> LINES = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

	private Logger(String name) {
		this.name = name;
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz.getSimpleName());
	}

	public void info(Object message) {
		log("INFO", message, null);
	}

	public void error(Object message) {
		log("ERROR", message, message instanceof Throwable ? (Throwable) message : null);
	}

	public void error(Object message, Throwable throwable) {
		log("ERROR", message, throwable);
	}

	private void log(String level, Object message, Throwable throwable) {
		System.err.println("[" + level + "] " + name + ": " + message);
		LINES.add("[" + level + "] " + name + ": " + message);
		if (throwable != null && throwable != message) {
			System.err.println("    caused by " + throwable);
		}
	}

	/** The lines logged so far (the launcher clears them once reported). */
	public static java.util.List<String> getLines() {
		return LINES;
	}
}
