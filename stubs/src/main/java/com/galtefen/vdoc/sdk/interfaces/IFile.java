/* Stand-in for the host platform, which is not available here: a file of a document library. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IFile extends IElement, IResource, com.galtefen.vdoc.sdk.supports.ISecuritySupport {

	/** The folder of the file. */
	IFolder getFolder();

	/** The library of the file (that of its folder). */
	default ILibrary getLibrary() {
		return getFolder() == null ? null : getFolder().getLibrary();
	}


	/** The address of the file in the portal, after its base URL and /portal. */
	String getURI();

	/** The description of the file. */
	String getDescription();

	/** The library's node of the file. */
	Object getNativeObject();

	/** Removes the deleted file from the library's trash, for good. */
	void deleteFromTrash();
}
