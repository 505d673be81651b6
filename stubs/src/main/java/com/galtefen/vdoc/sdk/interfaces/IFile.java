/* Stand-in for the host platform, which is not available here: a file of a document library. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IFile extends IElement {
}
