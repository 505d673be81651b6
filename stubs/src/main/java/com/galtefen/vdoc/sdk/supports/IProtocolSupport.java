/* Stand-in for the host platform, which is not available here: an element the host can address by protocol URI. */
package com.galtefen.vdoc.sdk.supports;

public interface IProtocolSupport {

	String getProtocolURI();

	String getProtocolURI(boolean longForm);
}
