/* Stand-in for the host platform, which is not available here: the library's node of a folder, whose id is the folder's protocol URI. */
package com.galtefen.webdrive.om;

import com.galtefen.vdoc.sdk.interfaces.IFolder;

public class FolderNode {

	private final IFolder folder;

	public FolderNode(IFolder folder) {
		this.folder = folder;
	}

	public String getId() {
		return folder.getProtocolURI();
	}
}
