/* Stand-in for the host platform, which is not available here: a folder of a document library. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IFolder extends IElement, com.galtefen.vdoc.sdk.supports.ISecuritySupport {

	/** The library of the folder. */
	ILibrary getLibrary();


	/** Keeps the folder's changes. */
	void save(IContext context);
}
