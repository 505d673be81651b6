/* Stand-in for the host platform, which is not available here: an element that permissions secure (a library, a folder, a file). */
package com.galtefen.vdoc.sdk.supports;

public interface ISecuritySupport extends IProtocolSupport {
}
