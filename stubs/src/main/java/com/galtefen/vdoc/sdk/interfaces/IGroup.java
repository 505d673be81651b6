/* Stand-in for the host platform, which is not available here: a directory group. */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public interface IGroup extends IProtocolSupport {

	String getName();
}
