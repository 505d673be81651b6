/* Stand-in for the host platform, which is not available here: the library module: the files of the document libraries. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;

public class ProcessLibraryModule extends ProcessModule implements ILibraryModule {

	@Override
	public IAttachment getAttachment(IFile file, String name) {
		return ((PortalFile) file).getAttachment();
	}
}
