/* Stand-in for the host platform, which is not available here: a row of a table field of a resource. */
package com.galtefen.vdoc.sdk.interfaces;

public interface ILinkedResource extends IResource {

	IWorkflowInstance getParentInstance();

	/** The catalog of the resource. */
	ICatalog getCatalog();
}
