/* Stand-in for the host platform, which is not available here: the definition of a storage table. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IStorageResourceDefinition extends IResourceDefinition {
}
