/* Stand-in for the host platform, which is not available here: an element a view can be evaluated on. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IScopeContainer extends IElement {
}
