/* Stand-in for the host platform, which is not available here: the library's stored node of a document library, whose id is the library's protocol URI. */
package com.galtefen.webdrive.jdo.beans;

import com.galtefen.vdoc.sdk.interfaces.ILibrary;

public class JDODataStore extends com.galtefen.webdrive.om.DataStore {

	private final ILibrary library;

	public JDODataStore(ILibrary library) {
		this.library = library;
	}

	public String getId() {
		return library.getProtocolURI();
	}
}
