/* Stand-in for the host platform, which is not available here: a workflow instance (a process document). */
package com.galtefen.vdoc.sdk.interfaces;

public interface IWorkflowInstance extends IResource {
}
