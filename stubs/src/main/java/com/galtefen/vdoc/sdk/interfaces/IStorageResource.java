/* Stand-in for the host platform, which is not available here: a row of a storage table. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IStorageResource extends IResource {

	/** The address of the resource in the portal, after its base URL. */
	String getURI();


	ICatalog getCatalog();
}
