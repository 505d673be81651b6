/* Stand-in for the host platform, which is not available here: evaluates a view, or the constraints set on it, on a scope, one page at a time. */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;
import java.util.Date;

public interface IViewController {

	void setStart(int start);

	void setCount(int count);

	void addEqualsConstraint(String field, Object value);

	void addInConstraint(String field, Collection<?> values);

	void addLessOrEqualsConstraint(String field, Date value);

	Collection evaluate();

	Collection evaluate(ICatalog catalog);

	Collection evaluate(IWorkflowContainer workflowContainer);

	Collection evaluate(IWorkflow workflow);

	Collection evaluate(IResourceDefinition resourceDefinition);

	Collection evaluate(ITask task);
}
