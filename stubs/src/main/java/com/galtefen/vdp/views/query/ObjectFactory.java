/* Stand-in for the host platform, which is not available here: makes the parts of a view definition's filters. */
package com.galtefen.vdp.views.query;

public class ObjectFactory {

	public Fieldgroup createFieldgroup() {
		return new Fieldgroup();
	}

	public Field createField() {
		return new Field();
	}
}
