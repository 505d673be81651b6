/* Replacement for the maker's Excel import/export library, which is not available here: a named and typed column group of a sheet, holding one header per column. */
package com.jallera.engineering.imports.exports.api.beans.excel;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A field is a group of adjacent columns under one name and one type; each of its headers names
 * one column of the group. Two fields are equal when their names are, so a set of fields holds
 * one column group per name.
 */
public class Field {

	private final String name;
	private final String type;
	private final Set<Header> headers = new LinkedHashSet<Header>();

	public Field(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	/**
	 * Headers keep the order they are added in, which is their column order; a header equal to
	 * one already held is not added again.
	 */
	public void addHeader(Header header) {
		headers.add(header);
	}

	/**
	 * The headers in column order. The set is a LinkedHashSet, so it can be cast to HashSet.
	 */
	public Set<Header> getHeaders() {
		return headers;
	}

	/**
	 * The first header, which is the only one for single-column fields; null when there is none.
	 */
	public Header getHeader() {
		return headers.isEmpty() ? null : headers.iterator().next();
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof Field)) {
			return false;
		}
		return Objects.equals(name, ((Field) other).name);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}

	@Override
	public String toString() {
		return name + "(" + type + ")" + headers;
	}
}
