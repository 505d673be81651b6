/* Stand-in for the host platform, which is not available here: a workflow instance (a process document). */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;
import java.util.List;

public interface IWorkflowInstance extends IResource {

	ICatalog getCatalog();

	IWorkflow getWorkflow();

	IResourceHistory getHistory();

	Collection<IWorkflowInstance> getLinkedWorkflowInstances(String propertyName);

	void addLinkedWorkflowInstances(String propertyName, List<IWorkflowInstance> instances);

	IWorkflowInstance getParentInstance();

	IUser getCreatedBy();

	Object getNativeObject();

	ITaskInstance getCurrentTaskInstance(IContext context);

	int getStatus();

	/** Frees the document that the context's user locked by editing it. */
	void unlock(IContext context);
}
