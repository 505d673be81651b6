/* Stand-in for the host platform, which is not available here: a field of a form bound to a property of the document's resource. */
package com.galtefen.vdp.ui.core.document.fields;

public interface ICoreField {

	String getName();

	Object getValue();

	/** Takes the resource's value of the property again, and shows it. */
	void loadFromResource();
}
