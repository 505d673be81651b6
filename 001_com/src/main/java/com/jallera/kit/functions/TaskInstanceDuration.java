/*
 * Measures how long the first started task instance of a workflow instance has existed, from its
 * creation date to now, in a unit chosen by name. It uses the logged-on user's context, returns
 * null during validation, and returns Integer 0 when no started task is found.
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

import org.apache.commons.lang.StringUtils;

public class TaskInstanceDuration extends BaseFormulaFunction
{

    public Object execute(IWorkflowInstance workflowInstance, String unit)
    {
        if (isValidationContext())
            return null;
        try
        {
        	IContext context = getWorkflowModule().getLoggedOnUserContext();
        	@SuppressWarnings("unchecked")
            Collection<ITaskInstance> taskInstances = CollectionUtils.cast(getWorkflowModule().getStartedTaskInstances(context, workflowInstance), ITaskInstance.class);
        	
        	if ( taskInstances == null || taskInstances.isEmpty())
        		return Integer.valueOf(0);
        	
        	// As in IsTaskInstanceLate, only the first task instance is measured.
        	ITaskInstance taskInstance = taskInstances.iterator().next();

        	if ( taskInstance == null )
        		return Integer.valueOf(0);

            Date createdDate = taskInstance.getCreatedDate();

            if (StringUtils.isNotEmpty(unit)) {

                // Each unit truncates toward zero. For example, 90,000,000 ms gives 1 day, 25
                // hours, 1,500 minutes and 90,000 seconds.
                long duration = System.currentTimeMillis() - createdDate.getTime();

                long days = duration / (24 * 60 * 60 * 1000);
                long hours = duration / (60 * 60 * 1000);
                long minutes = duration / (60 * 1000);
                long seconds = duration / (1000);

                // Unit names match exactly, so "day" or "Days" falls through to the default
                // rounded-days result. The named units return a Long and the fallback returns an
                // Integer.
                switch (unit) {
                    case "DAY":
                        return days;
                    case "HOUR":
                        return hours;
                    case "MINUTE":
                        return minutes;
                    case "SECOND":
                        return seconds;
                    case "MILLISECOND":
                        return duration;
                    default:
                        break;
                }
            }

            // unknown or missing unit: rounded number of days
            return Long.valueOf(Math.round((System.currentTimeMillis() - createdDate.getTime()) / CalendarUtils.MILLIS_PER_DAY)).intValue();

        }
        catch (WorkflowModuleException e)
        {
            throw new SDKException(e);
        }
    }

}
