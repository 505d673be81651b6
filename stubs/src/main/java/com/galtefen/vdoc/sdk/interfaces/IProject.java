/* Stand-in for the host platform, which is not available here: a project. */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public interface IProject extends IProtocolSupport {

	String getName();
}
