/* Stand-in for the host platform, which is not available here: the content of a library file: its size and its file extension. */
package com.galtefen.webdrive.om;

import com.galtefen.vdoc.sdk.impl.PortalFile;

public class ContentNode {

	private final PortalFile file;

	public ContentNode(PortalFile file) {
		this.file = file;
	}

	/** The size of the content, in bytes. */
	public long getContentSize() {
		return file.getAttachment().getSize();
	}

	/** The name of the content's file. */
	public String getFileShortName() {
		return file.getAttachment().getName();
	}

	/** The extension of the file's name (after its last dot), or empty. */
	public String getFileExtension() {
		String name = file.getName();
		return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
	}
}
