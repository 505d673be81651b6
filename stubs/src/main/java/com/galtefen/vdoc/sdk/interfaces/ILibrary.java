/* Stand-in for the host platform, which is not available here: a document library of an organization. */
package com.galtefen.vdoc.sdk.interfaces;

public interface ILibrary extends IElement, com.galtefen.vdoc.sdk.supports.ISecuritySupport {

	/** The library's key. */
	IStorageKey getId();

	/** The library module's object of the library: its data store. */
	default Object getNativeObject() {
		return new com.galtefen.webdrive.jdo.beans.JDODataStore(this);
	}

	/** The resource definitions a file of the library may take. */
	java.util.Collection<IResourceDefinition> getFileDefinitions();
}
