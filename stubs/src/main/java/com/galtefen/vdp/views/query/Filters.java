/* Stand-in for the host platform, which is not available here: the filters of a view definition, under one top group. */
package com.galtefen.vdp.views.query;

public class Filters {

	private final Fieldgroup fieldgroup;

	public Filters(Fieldgroup fieldgroup) {
		this.fieldgroup = fieldgroup;
	}

	public Fieldgroup getFieldgroup() {
		return fieldgroup;
	}
}
