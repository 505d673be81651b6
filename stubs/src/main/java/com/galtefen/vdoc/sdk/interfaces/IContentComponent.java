/* Stand-in for the host platform, which is not available here: a component placed in a block of a page's content. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IContentComponent extends IComponent {

	/** The site module's element of the component (its kind). */
	Object getNativeObject();
}
