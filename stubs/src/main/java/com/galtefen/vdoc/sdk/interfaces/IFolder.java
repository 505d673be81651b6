/* Stand-in for the host platform, which is not available here: a folder of a document library. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IFolder extends IElement {
}
