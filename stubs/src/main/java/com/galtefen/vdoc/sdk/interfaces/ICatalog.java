/* Stand-in for the host platform, which is not available here: a catalog of a project. */
package com.galtefen.vdoc.sdk.interfaces;

public interface ICatalog extends IScopeContainer {

	String getName();
}
