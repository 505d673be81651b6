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

	/** When the file was put in the library: its sys_CreationDate. */
	default java.util.Date getCreatedDate() {
		return getValue("sys_CreationDate") instanceof java.util.Date ? (java.util.Date) getValue("sys_CreationDate") : null;
	}

	/** The user who last saved the file (sys_LastModifiedBy), else its creator. */
	default IUser getModifiedBy() {
		return getValue("sys_LastModifiedBy") instanceof IUser ? (IUser) getValue("sys_LastModifiedBy") : getCreatedBy();
	}

	/** The categories the file is classified in. */
	java.util.Collection<ICategory> getCategories();

	void addCategories(java.util.Collection<ICategory> categories);

	void removeCategories(java.util.Collection<ICategory> categories);

	void setName(String name);

	void setDescription(String description);

	/** Gives the file another resource definition (null: none). */
	void setDefinition(IResourceDefinition definition);

	/** Saves the file as that user: its modification date and modifier. */
	void save(IContext context);
}
