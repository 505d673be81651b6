/* Stand-in for the host platform, which is not available here: the library module: the files of the document libraries. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IFolder;

import com.galtefen.vdoc.sdk.interfaces.ILibrary;

import com.galtefen.vdoc.sdk.interfaces.IOrganization;

import com.galtefen.vdoc.sdk.interfaces.IContext;

import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;

public class ProcessLibraryModule extends ProcessModule implements ILibraryModule {

	@Override
	public IAttachment getAttachment(IFile file, String name) {
		return ((PortalFile) file).getAttachment();
	}

	@Override
	public ILibrary getLibrary(IContext context, IOrganization organization, String name) {
		return store().first(PortalLibrary.class, library -> library.getOrganization() == organization && library.getName().equals(name));
	}

	@Override
	public IFolder getFolder(IContext context, ILibrary library, String name) {
		return store().first(PortalFolder.class, folder -> folder.getLibrary() == library && folder.getName().equals(name));
	}

	@Override
	public IFile getFile(IContext context, IFolder folder, String name) {
		return store().first(PortalFile.class, file -> file.getFolder() == folder && file.getName().equals(name));
	}
}
