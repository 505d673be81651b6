/* Stand-in for the host platform, which is not available here: a localization of the directory. */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public interface ILocalization extends IProtocolSupport {

	String getName();
}
