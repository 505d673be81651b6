/* Stand-in for the host platform, which is not available here: a workflow instance (a process document). */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;
import java.util.List;

public interface IWorkflowInstance extends IResource {

	/** Saves the instance as the logged-on user. */
	default void save() {
		save(com.galtefen.vdoc.sdk.Modules.getWorkflowModule().getLoggedOnUserContext());
	}


	/** The address of the document in the portal, after its base URL. */
	String getURI();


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

	/** True while a user holds the document's lock. */
	boolean isLocked(IContext context);

	/** The users who hold the document's lock. */
	Collection<IUser> lockedBy(IContext context);

	/** Locks the document for the context's user for that many minutes, unless another user holds its lock. */
	void lock(IContext context, int minutes);

	/** Adds the row to its table field. */
	void addLinkedResource(ILinkedResource linkedResource);

	/** Frees the document that the context's user locked by editing it. */
	void unlock(IContext context);
}
