/* Stand-in for the host platform, which is not available here: the definition of the rows of a table field. */
package com.galtefen.vdoc.sdk.interfaces;

public interface ILinkedResourceDefinition extends IResourceDefinition {
}
