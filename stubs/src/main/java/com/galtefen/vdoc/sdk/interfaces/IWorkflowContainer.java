/* Stand-in for the host platform, which is not available here: a process (workflow container) of a catalog. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IWorkflowContainer extends IScopeContainer {

	ICatalog getCatalog();
}
