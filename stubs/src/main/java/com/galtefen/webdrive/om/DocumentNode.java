/* Stand-in for the host platform, which is not available here: the library's node of a file, whose id is the file's protocol URI. */
package com.galtefen.webdrive.om;

import com.galtefen.vdoc.sdk.impl.PortalFile;

public class DocumentNode extends com.galtefen.webdrive.jdo.beans.JDODocumentNode {

	private final PortalFile file;

	public DocumentNode(PortalFile file) {
		super(file);
		this.file = file;
	}

	public String getId() {
		return file.getProtocolURI();
	}

	/** The file of the node. */
	public PortalFile getFile() {
		return file;
	}

	/** The file's content. */
	public ContentNode getContentNode() {
		return new ContentNode(file);
	}

	/** The rendition of that name (THUMBNAIL, say): none, the stand-in's library makes no rendition. */
	public AttachedContentNode getAttachedContentNode(String name) {
		return null;
	}
}
