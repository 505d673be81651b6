/* Stand-in for the host platform, which is not available here: a project. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IProject extends IElement {

	IStorageKey getId();
}
