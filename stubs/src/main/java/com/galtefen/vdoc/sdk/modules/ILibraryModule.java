/* Stand-in for the host platform, which is not available here: the document libraries: their files and the attachments behind them. */
package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.interfaces.IFolder;

import com.galtefen.vdoc.sdk.interfaces.ILibrary;

import com.galtefen.vdoc.sdk.interfaces.IOrganization;

import com.galtefen.vdoc.sdk.interfaces.IContext;

import com.galtefen.vdoc.sdk.exceptions.LibraryModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.ISecurityController;

public interface ILibraryModule extends IModule {

	IAttachment getAttachment(IFile file, String name) throws LibraryModuleException;

	ILibrary getLibrary(IContext context, IOrganization organization, String name) throws LibraryModuleException;

	IFolder getFolder(IContext context, ILibrary library, String name) throws LibraryModuleException;

	IFile getFile(IContext context, IFolder folder, String name) throws LibraryModuleException;

	/** The file of that id (its protocol URI), or null. */
	IFile getFile(IContext context, String id) throws LibraryModuleException;

	/** The file of that id (its protocol URI), for the logged-on user. */
	IFile getFile(String id) throws LibraryModuleException;

	/** The file of that storage key (its serializable form). */
	IFile getFile(java.io.Serializable id) throws LibraryModuleException;

	/** The file of that name at the top of a library, or null. */
	IFile getFile(IContext context, ILibrary library, String name) throws LibraryModuleException;

	/** The folder of that id (its protocol URI), or null. */
	IFolder getFolder(String id) throws LibraryModuleException;

	/** The library of that id (its key or protocol URI), or null. */
	ILibrary getLibrary(java.io.Serializable id) throws LibraryModuleException;

	/** The folder of that name in a folder, or null. */
	IFolder getFolder(IContext context, IFolder parent, String name) throws LibraryModuleException;

	/** The attachments (versions) of a file: its content. */
	java.util.Collection<IAttachment> getAttachments(IFile file) throws LibraryModuleException;

	/** The file at a path of folders in a library ("/folder/sub/file.docx"), or null. */
	IFile getFileByPath(IContext context, ILibrary library, String path) throws LibraryModuleException;

	IFolder createFolder(IContext context, ILibrary library, String name) throws LibraryModuleException;

	IFolder createFolder(IContext context, IFolder parent, String name) throws LibraryModuleException;

	/** A new file in the folder, of that name and content. */
	IFile createFile(IContext context, IFolder folder, String name, String description, java.io.InputStream content) throws LibraryModuleException;

	ISecurityController getSecurityController(ILibrary library) throws LibraryModuleException;

	ISecurityController getSecurityController(IFolder folder) throws LibraryModuleException;

	/** The security controller of a secured element of the libraries (library, folder or file). */
	ISecurityController getSecurityController(com.galtefen.vdoc.sdk.supports.ISecuritySupport element) throws LibraryModuleException;

	ISecurityController getSecurityController(IFile file) throws LibraryModuleException;

	/** The platform's class behind an SDK interface. */
	Class<?> findNativeClass(Class<?> sdkInterface);

	/** The file is checked out (locked by a user). */
	boolean isCheckedOut(IContext context, IFile file) throws LibraryModuleException;

	/** The user who checked the file out, or null. */
	com.galtefen.vdoc.sdk.interfaces.IUser checkedOutBy(IContext context, IFile file) throws LibraryModuleException;

	/** The file definition of that name of the library, or null. */
	com.galtefen.vdoc.sdk.interfaces.IResourceDefinition getResourceDefinition(IContext context, ILibrary library, String name) throws LibraryModuleException;

	/** The category of that id. */
	com.galtefen.vdoc.sdk.interfaces.ICategory getCategory(String id) throws LibraryModuleException;
}
