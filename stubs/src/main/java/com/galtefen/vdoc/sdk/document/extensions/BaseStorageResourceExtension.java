/* Stand-in for the host platform, which is not available here: base of the extensions of a storage resource's screen. */
package com.galtefen.vdoc.sdk.document.extensions;

import com.galtefen.vdoc.sdk.interfaces.IStorageResource;

public abstract class BaseStorageResourceExtension extends BaseResourceExtension {

	public IStorageResource getStorageResource() {
		return (IStorageResource) getDocument().getResource();
	}
}
