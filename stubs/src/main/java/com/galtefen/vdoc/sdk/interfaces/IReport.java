/* Stand-in for the host platform, which is not available here: a report of a piece of work: its success, information, warning and error lines. */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.List;

public interface IReport {

	List<String> getSuccesses();

	List<String> getInfos();

	List<String> getWarnings();

	List<String> getErrors();
}
