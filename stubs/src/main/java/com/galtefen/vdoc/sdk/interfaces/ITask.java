/* Stand-in for the host platform, which is not available here: a task of a workflow. */
package com.galtefen.vdoc.sdk.interfaces;

public interface ITask extends IScopeContainer {

	String getName();
}
