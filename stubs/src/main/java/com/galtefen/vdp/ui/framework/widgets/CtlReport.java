/* Stand-in for the host platform, which is not available here: a report shown on a screen: its success, information, warning and error lines. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CtlReport extends Widget {

	private final List<String> lines = new ArrayList<>();

	public CtlReport() {
	}

	public CtlReport(IReport report) {
		addSuccessMessages(report.getSuccesses());
		report.getInfos().forEach(line -> lines.add("info: " + line));
		addWarningMessages(report.getWarnings());
		addErrorMessages(report.getErrors());
	}

	public void addSuccessMessages(Collection<String> messages) {
		messages.forEach(line -> lines.add("success: " + line));
	}

	public void addWarningMessages(Collection<String> messages) {
		messages.forEach(line -> lines.add("warning: " + line));
	}

	public void addErrorMessages(Collection<String> messages) {
		messages.forEach(line -> lines.add("error: " + line));
	}

	@Override
	public void list(List<String> out, String indent) {
		out.add(indent + "report" + (lines.isEmpty() ? " (empty)" : ""));
		lines.forEach(line -> out.add(indent + "  " + line));
	}
}
