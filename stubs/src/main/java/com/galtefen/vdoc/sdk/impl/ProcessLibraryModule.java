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

	@Override
	public IFile getFile(IContext context, String id) {
		return store().byProtocolURI(id) instanceof PortalFile ? (PortalFile) store().byProtocolURI(id) : null;
	}

	@Override
	public IFile getFile(String id) {
		return getFile(null, id);
	}

	/** The file whose storage key has that serializable form (a text: its protocol URI). */
	@Override
	public IFile getFile(java.io.Serializable id) {
		return id instanceof String ? getFile((String) id) : store().first(PortalFile.class, file -> file.getId() != null && id.equals(file.getId().toSerializable()));
	}

	/** A file at the top of the library: one in no folder. */
	@Override
	public IFile getFile(IContext context, ILibrary library, String name) {
		return store().first(PortalFile.class, file -> file.getFolder() == null && file.getName().equals(name));
	}

	@Override
	public IFolder getFolder(String id) {
		return store().byProtocolURI(id) instanceof PortalFolder ? (PortalFolder) store().byProtocolURI(id) : null;
	}

	@Override
	public ILibrary getLibrary(java.io.Serializable id) {
		return store().first(PortalLibrary.class, library -> library.getProtocolURI().equals(String.valueOf(id))
				|| String.valueOf(library.getId().toLong()).equals(String.valueOf(id)));
	}

	@Override
	public IFolder getFolder(IContext context, IFolder parent, String name) {
		return store().first(PortalFolder.class, folder -> folder.getParentFolder() == parent && parent != null && folder.getName().equals(name));
	}

	@Override
	public java.util.Collection<IAttachment> getAttachments(IFile file) {
		return java.util.List.of(((PortalFile) file).getAttachment());
	}

	@Override
	public IFile getFileByPath(IContext context, ILibrary library, String path) {
		java.util.List<String> names = com.galtefen.vdoc.sdk.utils.StringUtils.splitAsListRemoveEmptyValues(path, "/");
		IFolder folder = null;
		for (int i = 0; i < names.size() - 1; i++) {
			folder = i == 0 ? getFolder(context, library, names.get(i)) : getFolder(context, folder, names.get(i));
			if (folder == null) {
				return null;
			}
		}
		return names.isEmpty() || folder == null ? null : getFile(context, folder, names.get(names.size() - 1));
	}

	@Override
	public IFolder createFolder(IContext context, ILibrary library, String name) {
		PortalFolder folder = store().add(new PortalFolder(name, library));
		store().record("created the folder " + name + " in the library " + library.getName());
		return folder;
	}

	@Override
	public IFolder createFolder(IContext context, IFolder parent, String name) {
		PortalFolder folder = store().add(new PortalFolder(name, ((PortalFolder) parent).getLibrary()));
		folder.setParentFolder(parent);
		store().record("created the folder " + name + " in the folder " + parent.getName());
		return folder;
	}

	@Override
	public IFile createFile(IContext context, IFolder folder, String name, String description, java.io.InputStream content) {
		try {
			com.galtefen.fc.file.domain.DBFile attachment = new com.galtefen.fc.file.domain.DBFile(name, content.readAllBytes());
			PortalFile file = store().add(new PortalFile(attachment));
			file.setFolder(folder);
			store().record("created the file " + name + " (" + attachment.getSize() + " bytes) in the folder " + folder.getName());
			return file;
		}
		catch (java.io.IOException e) {
			throw new IllegalStateException("Cannot read the content of " + name, e);
		}
	}

	/** The libraries of the stand-in are open: anyone may write in them. */
	@Override
	public com.galtefen.vdoc.sdk.interfaces.ISecurityController getSecurityController(ILibrary library) {
		return new com.galtefen.vdoc.security.domain.SecurityController(library);
	}

	@Override
	public com.galtefen.vdoc.sdk.interfaces.ISecurityController getSecurityController(IFolder folder) {
		return new com.galtefen.vdoc.security.domain.SecurityController(folder);
	}

	@Override
	public com.galtefen.vdoc.sdk.interfaces.ISecurityController getSecurityController(com.galtefen.vdoc.sdk.supports.ISecuritySupport element) {
		return new com.galtefen.vdoc.security.domain.SecurityController(element);
	}

	@Override
	public com.galtefen.vdoc.sdk.interfaces.ISecurityController getSecurityController(IFile file) {
		return new com.galtefen.vdoc.security.domain.SecurityController(file);
	}

	/** Checked out when the file holds the user who locked it (sys_CheckedOutBy). */
	@Override
	public boolean isCheckedOut(IContext context, IFile file) {
		return checkedOutBy(context, file) != null;
	}

	@Override
	public com.galtefen.vdoc.sdk.interfaces.IUser checkedOutBy(IContext context, IFile file) {
		Object user = file.getValue("sys_CheckedOutBy");
		return user instanceof com.galtefen.vdoc.sdk.interfaces.IUser ? (com.galtefen.vdoc.sdk.interfaces.IUser) user : null;
	}

	@Override
	public com.galtefen.vdoc.sdk.interfaces.IResourceDefinition getResourceDefinition(IContext context, ILibrary library, String name) {
		return library.getFileDefinitions().stream().filter(definition -> name.equals(definition.getName())).findFirst().orElse(null);
	}

	/** The category of that id (its key), or an error when there is none. */
	@Override
	public com.galtefen.vdoc.sdk.interfaces.ICategory getCategory(String id) throws com.galtefen.vdoc.sdk.exceptions.LibraryModuleException {
		PortalCategory category = store().first(PortalCategory.class, element -> String.valueOf(element.getId()).equals(id));
		if (category == null) {
			throw new com.galtefen.vdoc.sdk.exceptions.LibraryModuleException("No category " + id);
		}
		return category;
	}

	@Override
	public Class<?> findNativeClass(Class<?> sdkInterface) {
		return sdkInterface == IFolder.class ? PortalFolder.class : sdkInterface == IFile.class ? PortalFile.class : sdkInterface;
	}
}
