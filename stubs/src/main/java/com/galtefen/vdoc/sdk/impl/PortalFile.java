/* Stand-in for the host platform, which is not available here: a file of a document library, with the attachment behind it. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IFolder;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IFile;

public class PortalFile extends BaseDomain implements IFile {

	private final DBFile attachment;
	private IFolder folder;

	public PortalFile(DBFile attachment) {
		super("file", attachment.getName());
		this.attachment = attachment;
	}

	public DBFile getAttachment() {
		return attachment;
	}

	public IFolder getFolder() {
		return folder;
	}

	public void setFolder(IFolder folder) {
		this.folder = folder;
	}
}
