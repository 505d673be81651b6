/* Stand-in for the host platform, which is not available here: the document libraries: their files and the attachments behind them. */
package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.interfaces.IFolder;

import com.galtefen.vdoc.sdk.interfaces.ILibrary;

import com.galtefen.vdoc.sdk.interfaces.IOrganization;

import com.galtefen.vdoc.sdk.interfaces.IContext;

import com.galtefen.vdoc.sdk.exceptions.LibraryModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IFile;

public interface ILibraryModule extends IModule {

	IAttachment getAttachment(IFile file, String name) throws LibraryModuleException;

	ILibrary getLibrary(IContext context, IOrganization organization, String name) throws LibraryModuleException;

	IFolder getFolder(IContext context, ILibrary library, String name) throws LibraryModuleException;

	IFile getFile(IContext context, IFolder folder, String name) throws LibraryModuleException;
}
