/* Stand-in for the host platform, which is not available here: a folder of a document library. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IFolder;
import com.galtefen.vdoc.sdk.interfaces.ILibrary;

public class PortalFolder extends BaseDomain implements IFolder {

	private final ILibrary library;

	public PortalFolder(String name, ILibrary library) {
		super("folder", name);
		this.library = library;
	}

	private com.galtefen.vdoc.sdk.interfaces.IFolder parentFolder;

	/** The folder that holds this one, or null for a folder at the top of its library. */
	public com.galtefen.vdoc.sdk.interfaces.IFolder getParentFolder() {
		return parentFolder;
	}

	public void setParentFolder(com.galtefen.vdoc.sdk.interfaces.IFolder parentFolder) {
		this.parentFolder = parentFolder;
	}

	public ILibrary getLibrary() {
		return library;
	}
}
