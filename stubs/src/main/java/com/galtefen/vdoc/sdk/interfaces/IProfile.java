/* Stand-in for the host platform, which is not available here: a profile (a named list of members). */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public interface IProfile extends IProtocolSupport {

	String getName();
}
