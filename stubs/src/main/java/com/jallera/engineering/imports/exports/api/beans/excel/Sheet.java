/* Replacement for the maker's Excel import/export library, which is not available here: a sheet of a workbook being read, known by its name. */
package com.jallera.engineering.imports.exports.api.beans.excel;

import java.util.Objects;

/**
 * A sheet as listed by a reader; two sheets are equal when their names are.
 */
public class Sheet {

	private final String name;

	public Sheet(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object other) {
		return this == other || (other instanceof Sheet && Objects.equals(name, ((Sheet) other).name));
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
