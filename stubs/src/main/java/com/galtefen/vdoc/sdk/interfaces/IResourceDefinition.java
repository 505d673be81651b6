/* Stand-in for the host platform, which is not available here: a resource definition (a storage table). */
package com.galtefen.vdoc.sdk.interfaces;

public interface IResourceDefinition extends IScopeContainer {

	String getName();
}
