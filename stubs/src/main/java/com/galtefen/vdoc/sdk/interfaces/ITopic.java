/* Stand-in for the host platform, which is not available here: a topic (a folder of pages) of a site. */
package com.galtefen.vdoc.sdk.interfaces;

public interface ITopic extends IElement {
}
