/*
 * Reports whether the first started task instance of a workflow instance has passed its maximum
 * end date, using the logged-on user's context for the lookup. It returns null during validation,
 * and Boolean false when there is no started task or no due date.
 */
package com.jallera.kit.functions;

import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.utils.CalendarUtils;

import java.util.Collection;
import java.util.Date;

public class IsTaskInstanceLate extends BaseFormulaFunction
{

    public Object execute(IWorkflowInstance workflowInstance)
    {
        if (isValidationContext())
            return null;
        try
        {
        	IContext context = getWorkflowModule().getLoggedOnUserContext();
        	@SuppressWarnings("unchecked")
                Collection<ITaskInstance> taskInstances = CollectionUtils.cast(getWorkflowModule().getStartedTaskInstances(context, workflowInstance), ITaskInstance.class);
        	
        	if ( taskInstances == null || taskInstances.isEmpty())
        		return Boolean.valueOf(false);
        	
        	// Only the first element of the returned collection is examined. With several started
        	// tasks, which one comes first depends on the collection the module returns.
        	ITaskInstance taskInstance = taskInstances.iterator().next();
        	
        	if ( taskInstance == null )
        		return Boolean.valueOf(false);
        	
            Date due = taskInstance.getMaxEndedDate();
            if (due == null)
                return Boolean.valueOf(false);
            
            // The gap between the due date and now is scaled by CalendarUtils.MILLIS_PER_DAY, and
            // a due date in the past makes that gap negative.
            double daysLeft = (due.getTime() - System.currentTimeMillis()) / CalendarUtils.MILLIS_PER_DAY;
            
            return Boolean.valueOf(daysLeft < 0.0D);
            
        }
        catch (WorkflowModuleException e)
        {
            
            throw new SDKException(e);
        }
    }
}
