/* Stand-in for the host platform, which is not available here: an element a view can be evaluated on. */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public interface IScopeContainer extends IProtocolSupport {

	String getName();
}
