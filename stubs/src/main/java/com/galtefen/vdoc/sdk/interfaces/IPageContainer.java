/* Stand-in for the host platform, which is not available here: a page of a site. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IPageContainer extends IElement {

	Object getNativeObject();

	/** The content of that index (0: the page's first content). */
	IContent getContent(int index);
}
