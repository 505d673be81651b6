/* Stand-in for the host platform, which is not available here: the document libraries: their files and the attachments behind them. */
package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.exceptions.LibraryModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IFile;

public interface ILibraryModule extends IModule {

	IAttachment getAttachment(IFile file, String name) throws LibraryModuleException;
}
