/* Replacement for the maker's Excel import/export library, which is not available here: a row listener's answer, to go on reading or to stop. */
package com.jallera.engineering.imports.exports.api.impl.reader;

public enum RowListenerResult {
	CONTINUE,
	TERMINATE
}
