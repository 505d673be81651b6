package com.jallera.kit.utils;

import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Each method reads three table or column names from catalog metadata and joins them into one
 * query. The three lookups must stay identical in all methods.
 */
public class LinkedResourceUtils {

    /**
     * This method returns a Collection of Resource Ids which are linked to the current WorkflowInstance for the current Resource field.
     * 
     * @param catalog
     *            Catalog object of the WorkflowInstance
     * @param workflowInstance
     * @param fieldName
     * @return Collection of resource Ids
     */
    public static Collection<Long> getLinkedResourceIds(ICatalog catalog, IWorkflowInstance workflowInstance, String fieldName) {
        // Null arguments fail fast with IllegalArgumentException from Validate.
        Validate.notNull(catalog, "The 'catalog' parameter should not be null!");
        Validate.notNull(workflowInstance, "The 'workflowInstance' parameter should not be null!");
        Validate.notNull(fieldName, "The 'fieldName' parameter should not be null!");

        // Prepare list of SQL parameters.
        List<Object> parameters = new ArrayList<Object>();

        parameters.add(catalog.getId().toLong());

        // SQL parameters for the queries filtered by field name and catalog.
        List<Object> fieldParameters = new ArrayList<Object>();
        // The order must match the placeholders: name first, then catalog_id.
        fieldParameters.add(fieldName);
        fieldParameters.add(catalog.getId().toLong());

        // Get the inner table (vdp_resource_#name_#id) name of the current catalog
        String workflowInnerTableName = SqlUtils.getValue("select dataTableName from vdp_catalog where id = ?", String.class, parameters);

        // Get the inner table (vdp_link_#name_#id) name of the current catalog & resource field
        String dynamicTableInnerTableName = SqlUtils.getValue("select dataTableName from vdp_resource_definition where name = ? and catalog_id = ?", String.class, fieldParameters);

        // Get the inner table (_b_vdp_resource__11750_8) name of the current catalog & resource field
        String propertyInnerTableName = SqlUtils.getValue("select dataColumnName from vdp_property where name = ? and catalog_id = ?", String.class, fieldParameters);

        // Prepare list of SQL parameters to fetch the linked resource ids.
        parameters = new ArrayList<Object>();

        parameters.add(workflowInstance.getId().toLong());

        // Join chain: link lines, then the property table on link_id, then the catalog's resource
        // table on resource_id, then the workflow instance owning that row.
        String sqlQuery = "SELECT line.id FROM " + dynamicTableInnerTableName + " line ";
        sqlQuery += "INNER JOIN " + propertyInnerTableName + " tab ON tab.link_id = line.id ";
        sqlQuery += "INNER JOIN " + workflowInnerTableName + " rt ON rt.id = tab.resource_id ";
        sqlQuery += "INNER JOIN vdp_workflow_instance wi ON wi.resourceTable_id = rt.id ";
        sqlQuery += "WHERE wi.id = ? ";

        return SqlUtils.getValues(sqlQuery, Long.class, parameters);
    }

    /**
     * This method returns a List of VDOC Protocol URL which identifies the Linked resource from the current WorkflowInstance for the current Resource field.
     * 
     * @param catalog
     *            Catalog object of the WorkflowInstance
     * @param workflowInstance
     * @param fieldName
     * @return List of VDOC Protocol URL
     */
    public static Collection<ILinkedResource> getLinkedResources(ICatalog catalog, IWorkflowInstance workflowInstance, String fieldName) {
        // Same lookups and joins as getLinkedResourceIds. Only the selected column differs.
        Validate.notNull(catalog, "The 'catalog' parameter should not be null!");
        Validate.notNull(workflowInstance, "The 'workflowInstance' parameter should not be null!");
        Validate.notNull(fieldName, "The 'fieldName' parameter should not be null!");

        // Prepare list of SQL parameters.
        List<Object> parameters = new ArrayList<Object>();

        parameters.add(catalog.getId().toLong());

        // SQL parameters for the queries filtered by field name and catalog.
        List<Object> fieldParameters = new ArrayList<Object>();
        fieldParameters.add(fieldName);
        fieldParameters.add(catalog.getId().toLong());

        // Get the inner table (vdp_resource_#name_#id) name of the current catalog
        String workflowInnerTableName = SqlUtils.getValue("select dataTableName from vdp_catalog where id = ?", String.class, parameters);

        // Get the inner table (vdp_link_#name_#id) name of the current catalog & resource field
        String dynamicTableInnerTableName = SqlUtils.getValue("select dataTableName from vdp_resource_definition where name = ? and catalog_id = ?", String.class, fieldParameters);

        // Get the inner table (_b_vdp_resource__11750_8) name of the current catalog & resource field
        String propertyInnerTableName = SqlUtils.getValue("select dataColumnName from vdp_property where name = ? and catalog_id = ?", String.class, fieldParameters);

        // Prepare list of SQL parameters to fetch the linked resource ids.
        parameters = new ArrayList<Object>();

        parameters.add(workflowInstance.getId().toLong());

        String sqlQuery = "SELECT concat('uri://vdoc/resource/',line.id) as protocolUri FROM " + dynamicTableInnerTableName + " line ";
        sqlQuery += "INNER JOIN " + propertyInnerTableName + " tab ON tab.link_id = line.id ";
        sqlQuery += "INNER JOIN " + workflowInnerTableName + " rt ON rt.id = tab.resource_id ";
        sqlQuery += "INNER JOIN vdp_workflow_instance wi ON wi.resourceTable_id = rt.id ";
        sqlQuery += "WHERE wi.id = ? ";

        return SqlUtils.getValues(sqlQuery, ILinkedResource.class, parameters);
    }

    /**
     * This method counts the linked resources of a workflow instance.
     * 
     * @param catalog
     *            Catalog object of the WorkflowInstance
     * @param workflowInstance
     * @param fieldName
     * @return Count of linked resources
     */
    public static Long countLinkedResources(ICatalog catalog, IWorkflowInstance workflowInstance, String fieldName) {
        // Same lookups and joins as getLinkedResourceIds, so the count equals the size of that
        // collection.
        Validate.notNull(catalog, "The 'catalog' parameter should not be null!");
        Validate.notNull(workflowInstance, "The 'workflowInstance' parameter should not be null!");
        Validate.notNull(fieldName, "The 'fieldName' parameter should not be null!");

        // Prepare list of SQL parameters.
        List<Object> parameters = new ArrayList<Object>();

        parameters.add(catalog.getId().toLong());

        // SQL parameters for the queries filtered by field name and catalog.
        List<Object> fieldParameters = new ArrayList<Object>();
        fieldParameters.add(fieldName);
        fieldParameters.add(catalog.getId().toLong());

        // Get the inner table (vdp_resource_#name_#id) name of the current catalog
        String workflowInnerTableName = SqlUtils.getValue("select dataTableName from vdp_catalog where id = ?", String.class, parameters);

        // Get the inner table (vdp_link_#name_#id) name of the current catalog & resource field
        String dynamicTableInnerTableName = SqlUtils.getValue("select dataTableName from vdp_resource_definition where name = ? and catalog_id = ?", String.class, fieldParameters);

        // Get the inner table (_b_vdp_resource__11750_8) name of the current catalog & resource field
        String propertyInnerTableName = SqlUtils.getValue("select dataColumnName from vdp_property where name = ? and catalog_id = ?", String.class, fieldParameters);

        // Prepare list of SQL parameters to count the linked resources.
        parameters = new ArrayList<Object>();

        parameters.add(workflowInstance.getId().toLong());

        String sqlQuery = "SELECT count(*) FROM " + dynamicTableInnerTableName + " line ";
        sqlQuery += "INNER JOIN " + propertyInnerTableName + " tab ON tab.link_id = line.id ";
        sqlQuery += "INNER JOIN " + workflowInnerTableName + " rt ON rt.id = tab.resource_id ";
        sqlQuery += "INNER JOIN vdp_workflow_instance wi ON wi.resourceTable_id = rt.id ";
        sqlQuery += "WHERE wi.id = ? ";

        return SqlUtils.getValue(sqlQuery, Long.class, parameters);
    }

}
