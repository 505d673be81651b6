/* Stand-in for the host platform, which is not available here: a document library of an organization. */
package com.galtefen.vdoc.sdk.interfaces;

public interface ILibrary extends IElement, com.galtefen.vdoc.sdk.supports.ISecuritySupport {

	/** The library's key. */
	IStorageKey getId();
}
