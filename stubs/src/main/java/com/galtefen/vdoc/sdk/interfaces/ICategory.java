/* Stand-in for the host platform, which is not available here: a category of a library (files are classified in categories). */
package com.galtefen.vdoc.sdk.interfaces;

public interface ICategory extends IElement {

	/** The host's own object of the category. */
	Object getNativeObject();
}
