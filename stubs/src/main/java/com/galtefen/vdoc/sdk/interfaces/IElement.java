/* Stand-in for the host platform, which is not available here: a named element of a project. */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public interface IElement extends IProtocolSupport {

	String getName();

	String getLabel();
}
