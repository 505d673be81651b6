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
}
