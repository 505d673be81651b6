/* Stand-in for the host platform, which is not available here: evaluates a view, or the constraints set on it, on a scope, one page at a time. */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;
import java.util.Date;

public interface IViewController {

	void setStart(int start);

	void setCount(int count);

	void addEqualsConstraint(String field, Object value);

	void addInConstraint(String field, Collection<?> values);
	/** Only the resources whose field holds the value (or equals it). */
	void addInConstraint(String field, Object value);

	/** Whether the user's rights limit the resources found (the stand-in's views read no rights). */
	void setSecurityApplied(boolean securityApplied);


	void addLessOrEqualsConstraint(String field, Date value);

	/** Sorts the resources found on the field, whose values are of that type. */
	void setOrderBy(String field, Class<?> type, boolean ascending);

	Collection evaluate();

	Collection evaluate(ICatalog catalog);

	Collection evaluate(IWorkflowContainer workflowContainer);

	Collection evaluate(IWorkflow workflow);

	Collection evaluate(IResourceDefinition resourceDefinition);

	Collection evaluate(ITask task);

	/** How many resources evaluate() would find in the scope. */
	int evaluateSize(ICatalog catalog);

	int evaluateSize(IWorkflowContainer workflowContainer);

	int evaluateSize(IWorkflow workflow);

	int evaluateSize(IResourceDefinition resourceDefinition);
}
