/* Stand-in for the host platform, which is not available here: collects the lines of a report (successes, information, warnings, errors), and other reports' lines. */
package com.galtefen.vdp.utils;

import com.galtefen.vdoc.sdk.interfaces.IReport;

import java.util.ArrayList;
import java.util.List;

public class ReportCollector implements IReport {

	private final List<String> successes = new ArrayList<>();
	private final List<String> infos = new ArrayList<>();
	private final List<String> warnings = new ArrayList<>();
	private final List<String> errors = new ArrayList<>();

	public void addSuccess(String message) {
		successes.add(message);
	}

	public void addInfo(String message) {
		infos.add(message);
	}

	public void addWarning(String message) {
		warnings.add(message);
	}

	public void addError(String message) {
		errors.add(message);
	}

	/** Adds the lines of another report. */
	public void addReport(IReport report) {
		if (report != null) {
			successes.addAll(report.getSuccesses());
			infos.addAll(report.getInfos());
			warnings.addAll(report.getWarnings());
			errors.addAll(report.getErrors());
		}
	}

	@Override
	public List<String> getSuccesses() {
		return successes;
	}

	@Override
	public List<String> getInfos() {
		return infos;
	}

	@Override
	public List<String> getWarnings() {
		return warnings;
	}

	@Override
	public List<String> getErrors() {
		return errors;
	}

	public boolean isEmpty() {
		return successes.isEmpty() && infos.isEmpty() && warnings.isEmpty() && errors.isEmpty();
	}

	/** The report as a text: one line per message, its kind first. */
	public String write() {
		StringBuilder text = new StringBuilder();
		successes.forEach(line -> text.append("success: ").append(line).append('\n'));
		infos.forEach(line -> text.append("info: ").append(line).append('\n'));
		warnings.forEach(line -> text.append("warning: ").append(line).append('\n'));
		errors.forEach(line -> text.append("error: ").append(line).append('\n'));
		return text.toString();
	}
}
