/* Stand-in for the host platform, which is not available here: an organization of the directory. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IOrganization extends IElement {
}
