package com.jallera.kit.utils;

import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;

public class LinkedWorkflowInstanceUtils {

    private static final Logger LOG = Logger.getLogger(LinkedWorkflowInstanceUtils.class);

    /**
     * This method count linked workflow instances of a workflow instance.
     * 
     * @param workflowInstance
     * @param fieldName
     * @return Count of linked workflow instances
     */
    public static Long countLinkedWorkflowInstances(IWorkflowInstance workflowInstance, String fieldName) {
        // Children are matched by parent instance id and by the parent's field name, so no catalog
        // lookup is needed.
        Validate.notNull(workflowInstance, "The 'workflowInstance' parameter should not be null!");
        Validate.notNull(fieldName, "The 'fieldName' parameter should not be null!");

        // Prepare list of SQL parameters.
        List<Object> parameters = new ArrayList<Object>();

        // The order must match the placeholders: parentInstance_id, then parentInstanceProperty.
        parameters.add(workflowInstance.getId().toLong());
        parameters.add(fieldName);

        String sqlQuery = "SELECT count(*) FROM vdp_workflow_instance ";
        sqlQuery += "WHERE parentInstance_id = ? AND parentInstanceProperty = ?";

        return SqlUtils.getValue(sqlQuery, Long.class, parameters);
    }

}
