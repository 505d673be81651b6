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
		// The file is put in the library when it is made.
		values.put("sys_CreationDate", new java.util.Date());
	}

	/** The stand-in keeps no trash: a deleted file is already gone. */
	@Override
	public void deleteFromTrash() {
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

	private final java.util.Map<String, Object> values = new java.util.LinkedHashMap<>();
	private final ResourceHistory history = new ResourceHistory();

	/** The library's node of the file. */
	public com.galtefen.webdrive.om.DocumentNode getNativeObject() {
		return new com.galtefen.webdrive.om.DocumentNode(this);
	}

	/** The address of the file in the portal: the path of its protocol URI. */
	@Override
	public String getURI() {
		return "/" + getProtocolURI().substring("uri://vdoc/".length());
	}

	/** The file's name, title, description and size (of its content), or a value set on it. */
	@Override
	public Object getValue(String name) {
		switch (name) {
			case "name":
			case "sys_Title":
				return getName();
			case "description":
				return getDescription();
			case "size":
				return attachment.getSize();
			default:
				return values.get(name);
		}
	}

	@Override
	public void setValue(String name, Object value) {
		values.put(name, value);
	}

	private com.galtefen.vdoc.sdk.interfaces.IResourceDefinition definition;
	private final java.util.List<com.galtefen.vdoc.sdk.interfaces.ICategory> categories = new java.util.ArrayList<>();

	/** The file's resource definition: none until one is set. */
	@Override
	public com.galtefen.vdoc.sdk.interfaces.IResourceDefinition getDefinition() {
		return definition;
	}

	@Override
	public void setDefinition(com.galtefen.vdoc.sdk.interfaces.IResourceDefinition definition) {
		this.definition = definition;
	}

	@Override
	public java.util.Collection<com.galtefen.vdoc.sdk.interfaces.ICategory> getCategories() {
		return new java.util.ArrayList<>(categories);
	}

	@Override
	public void addCategories(java.util.Collection<com.galtefen.vdoc.sdk.interfaces.ICategory> added) {
		categories.addAll(added);
	}

	@Override
	public void removeCategories(java.util.Collection<com.galtefen.vdoc.sdk.interfaces.ICategory> removed) {
		categories.removeAll(removed);
	}

	/** Saved as that user: the modification date and modifier are set. */
	@Override
	public void save(com.galtefen.vdoc.sdk.interfaces.IContext context) {
		values.put("sys_ModificationDate", new java.util.Date());
		values.put("sys_LastModifiedBy", context.getUser());
	}

	@Override
	public java.util.Collection<? extends com.galtefen.vdoc.sdk.interfaces.ILinkedResource> getLinkedResources(String propertyName) {
		return java.util.List.of();
	}

	/** The file is kept in the store as it is. */
	@Override
	public void save(String propertyName) {
	}

	@Override
	public com.galtefen.vdoc.sdk.modules.IModule getModule() {
		return com.galtefen.vdoc.sdk.Modules.getLibraryModule();
	}

	@Override
	public boolean exists(String propertyName) {
		return getValue(propertyName) != null;
	}

	@Override
	public ResourceHistory getHistory() {
		return history;
	}

	/** A library file takes no values from option lists. */
	@Override
	public java.util.Collection<? extends com.galtefen.vdoc.sdk.interfaces.IOptionList.IOption> getList(String name) {
		return null;
	}
}
