/* Stand-in for the host platform, which is not available here: a row of a storage table. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IStorageResource extends IResource {

	ICatalog getCatalog();
}
