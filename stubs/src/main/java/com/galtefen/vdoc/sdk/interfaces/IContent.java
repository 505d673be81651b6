/* Stand-in for the host platform, which is not available here: a content (version) of a site page, its root block. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IContent {

	IBlock getBlock();

	void save(IContext context);
}
