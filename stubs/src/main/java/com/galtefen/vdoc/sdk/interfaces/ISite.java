/* Stand-in for the host platform, which is not available here: a web site of the site module. */
package com.galtefen.vdoc.sdk.interfaces;

public interface ISite extends IElement {
}
