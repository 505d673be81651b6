/* Stand-in for the host platform, which is not available here: the report of an agent's run: its lines, each with a level. */
package com.galtefen.vdoc.sdk.agent.base;

import java.util.ArrayList;
import java.util.List;

public class AgentReport {

	private final List<String> lines = new ArrayList<>();

	public void addInfo(String message) {
		lines.add("info: " + message);
	}

	public void addWarning(String message) {
		lines.add("warning: " + message);
	}

	public void addError(String message) {
		lines.add("error: " + message);
	}

	public void addDebug(String message) {
		lines.add("debug: " + message);
	}

	public List<String> getLines() {
		return lines;
	}
}
