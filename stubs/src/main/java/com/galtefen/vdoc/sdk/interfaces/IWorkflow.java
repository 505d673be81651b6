/* Stand-in for the host platform, which is not available here: a version of a process. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IWorkflow extends IScopeContainer {

	String getName();
}
