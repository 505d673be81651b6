/*
 * Tells whether the workflow instance has a started task instance whose task carries the given
 * name, looked up with the sysadmin context. During validation it only checks that a task name was
 * supplied and returns null; otherwise it returns a Boolean.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;

import java.util.Collection;

public class IsTaskInstanceActive extends BaseFormulaFunction
{

    public Object execute(IWorkflowInstance workflowInstance, String taskName)
    {
    if (isValidationContext()) {

    if (StringUtils.isEmpty(taskName)) {
        throw new SDKException("The taskName argument should not be null or empty!", new String[0]);
    }

    return null;
    }

    try { 
	    IContext context = getWorkflowModule().getSysadminContext();
	    @SuppressWarnings("unchecked")
            Collection<ITaskInstance> taskInstances = CollectionUtils.cast(getWorkflowModule().getStartedTaskInstances(context, workflowInstance), ITaskInstance.class);
	
	
	    // A null or empty result from the module means no task is started, so the answer is false.
	    if (taskInstances != null && !taskInstances.isEmpty())
	    {
	      for (ITaskInstance taskInstance : taskInstances)
	      {
	        // The name comparison is exact and case-sensitive.
	        if (taskName.equals(taskInstance.getTask().getName()))
	          return Boolean.valueOf(true);
	      }
	    }
	
	    return Boolean.valueOf(false); 
    } catch (WorkflowModuleException e) {
        throw new SDKException(e);
    }
    }
}
