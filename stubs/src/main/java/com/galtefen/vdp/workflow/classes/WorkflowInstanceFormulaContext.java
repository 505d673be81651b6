/* Stand-in for the host platform, which is not available here: the context of a formula computed for a workflow instance: iUser, iResource, iWorkflowInstance and the instance's fields by name. */
package com.galtefen.vdp.workflow.classes;

import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;

public class WorkflowInstanceFormulaContext extends ResourceFormulaContext {

	private final IWorkflowInstance workflowInstance;

	public WorkflowInstanceFormulaContext(IUser user, IWorkflowInstance workflowInstance) {
		super(user, workflowInstance);
		this.workflowInstance = workflowInstance;
	}

	@Override
	public Object getObject(String name) {
		return "iWorkflowInstance".equals(name) ? workflowInstance : super.getObject(name);
	}
}
