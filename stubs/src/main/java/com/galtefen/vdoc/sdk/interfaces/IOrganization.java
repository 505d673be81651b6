/* Stand-in for the host platform, which is not available here: an organization of the directory. */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public interface IOrganization extends IProtocolSupport {

	String getName();
}
