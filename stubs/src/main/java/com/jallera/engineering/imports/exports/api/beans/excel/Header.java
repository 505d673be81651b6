/* Replacement for the maker's Excel import/export library, which is not available here: one column of a field, named by its sub-header. */
package com.jallera.engineering.imports.exports.api.beans.excel;

import java.util.Objects;

/**
 * A header names one column inside its field; the name may be empty for single-column fields.
 * Two headers are equal when their field names and their own names are, so a header built again
 * from a file finds the value stored under the header the writer used.
 */
public class Header {

	private final Field field;
	private final String name;

	public Header(Field field, String name) {
		this.field = field;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	private String getFieldName() {
		return field == null ? null : field.getName();
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof Header)) {
			return false;
		}
		Header header = (Header) other;
		return Objects.equals(name, header.name) && Objects.equals(getFieldName(), header.getFieldName());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getFieldName(), name);
	}

	@Override
	public String toString() {
		return getFieldName() + "." + name;
	}
}
