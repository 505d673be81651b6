/* Stand-in for the host platform, which is not available here: an operator role of a catalog. */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public interface IOperatorRole extends IProtocolSupport {

	String getName();
}
