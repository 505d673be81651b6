/* Stand-in for the host platform, which is not available here: evaluates a view on a scope, one page at a time. */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;

public interface IViewController {

	void setStart(int start);

	void setCount(int count);

	Collection<IResource> evaluate(ICatalog catalog);

	Collection<IResource> evaluate(IWorkflowContainer workflowContainer);

	Collection<IResource> evaluate(IWorkflow workflow);

	Collection<IResource> evaluate(IResourceDefinition resourceDefinition);

	Collection<IResource> evaluate(ITask task);
}
