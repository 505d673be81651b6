/*
 * Rewrites a view's top-level filters before the query is built, so that an "equals" filter on a
 * multi-valued link property of the current workflow instance matches any of its linked resources.
 * onPrepareView finds the instance, either from the extension or from the "CURRENT_RESOURCE" value
 * held by ThreadLocalUtils. It then replaces each matching Field with an OR Fieldgroup of
 * "contains" filters, one per linked resource. It also records the property name in a static map
 * keyed by instance id, which all instances of the class share and which getProperties reads back.
 */
package com.jallera.kit.ui.extensions.view;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.view.extensions.BaseViewExtension;
import com.galtefen.vdoc.sdk.view.extensions.ViewItem;
import com.galtefen.vdp.views.query.Definition;
import com.galtefen.vdp.views.query.Field;
import com.galtefen.vdp.views.query.Fieldgroup;
import com.galtefen.vdp.views.query.ObjectFactory;
import com.jallera.kit.utils.ExpressionUtils;
import com.jallera.kit.utils.ThreadLocalUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FilterMultipleValuesViewExtension extends BaseViewExtension
{
    private static final Logger LOG = Logger.getLogger(FilterMultipleValuesViewExtension.class);

    /**
     * Maps an instance id to the names of the properties rewritten for that instance; this class
     * only ever adds entries.
     */
    public static Map<Long, Set<String>>                                         workflowInstanceProperties = new ConcurrentHashMap<Long, Set<String>>();

    /**
     * Returns null, not an empty set, for an instance with nothing recorded.
     */
    public static Set<String> getProperties(IWorkflowInstance workflowInstance)
    {
        return workflowInstanceProperties.get(workflowInstance.getId().toLong());
    }

    /**
     * Synchronized so two threads cannot both find no set and each put their own, which would lose
     * names added to the first. The sets are concurrent so they can be read while names are added,
     * and a name added twice is kept once.
     */
    public static synchronized void addProperty(IWorkflowInstance workflowInstance, String propertyName)
    {
        if(workflowInstanceProperties.get(workflowInstance.getId().toLong()) == null)
        {
            Set<String> names = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
            workflowInstanceProperties.put(workflowInstance.getId().toLong(), names );
        }
            workflowInstanceProperties.get(workflowInstance.getId().toLong()).add(propertyName);
    }

    public void onPrepareItem(ViewItem viewitem)
    {

    }

    // Replace each "equals" filter on a multiple link property of the current instance by an OR group of "contains" filters
    @Override
    @SuppressWarnings("unchecked")
    public boolean onPrepareView(Definition viewDef)
    {
        IContext context = getWorkflowModule().getLoggedOnUserContext();
        Fieldgroup mainFieldGroup = viewDef.getFilters().getFieldgroup();
        List<Object> filterObjects = mainFieldGroup.getFieldgroupOrField();
        // Init object factory for generate a jaxb view xml
        ObjectFactory objectFactory = new ObjectFactory();

        // Only fields directly under the main group are examined; nested groups are left
        // untouched.
        for (int i = 0; i < filterObjects.size(); i++)
        {
            Object filterObject = filterObjects.get(i);
            if (filterObject instanceof Fieldgroup)
            {
                // TODO manage if the View filter contains fieldgroup
                Fieldgroup fieldgroup = (Fieldgroup) filterObject;
            }
            else if (filterObject instanceof Field)
            {
                Field field = (Field) filterObject;
                if (field.getValue().startsWith("${iResource.values."))
                {
                    // Parsing the expression and calculate the iResource
                    IWorkflowInstance workflowInstance = getWorkflowInstance();
                    // Fall back on the resource stored in the current thread
                    if (workflowInstance == null)
                    {
                        IResource resource = (IResource) ThreadLocalUtils.get("CURRENT_RESOURCE");
                        if (resource instanceof IWorkflowInstance)
                        {
                            workflowInstance = (IWorkflowInstance) resource;
                        }
                    }

                    if (workflowInstance != null)
                    {
                        String fieldValue = field.getValue();
                        // Parsing example: "${iResource.values.contacts.sys_Title}" gives the
                        // suffix "contacts.sys_Title}", the field name "contacts" (the text before
                        // the first dot) and the column "sys_Title" (the rest, without the closing
                        // brace).
                        String fieldValuePrefix = (fieldValue.substring("${iResource.values.".length()));
                        String fieldName = fieldValuePrefix.substring(0, fieldValuePrefix.indexOf("."));
                        String objectColumn = fieldValue.substring("${iResource.values.".length()+fieldName.length()+1, fieldValue.length()-1);

                        IProperty property = workflowInstance.getDefinition().getProperty(fieldName);
                        // Only a collection property with element type code 6 compared with
                        // "equals" is rewritten; any other filter stays as it was.
                        if (property != null && property.isCollection() && property.getElementType() == 6 && "equals".equals(field.getOperator()))
                        {
                            // Remember the property handled for this workflow instance
                            addProperty(workflowInstance, fieldName);

                            // Generate the new xml view from the old
                            Fieldgroup fieldgroup = objectFactory.createFieldgroup();
                            fieldgroup.setOperator("OR");
                            // Always false condition so the OR group matches nothing when the collection is empty
                            Field f1 = objectFactory.createField();
                            f1.setOperation("23 = 27");
                            fieldgroup.getFieldgroupOrField().add(f1);
                            Collection<IStorageResource> storageResources = (Collection<IStorageResource>) workflowInstance.getValue(fieldName);
                            // One "contains" filter per linked resource, on the original field
                            // name, whose value is the column expression evaluated against that
                            // resource in the user's language.
                            for (IStorageResource storageResource : storageResources)
                            {
                                Field f = objectFactory.createField();
                                f.setName(field.getName());
                                f.setOperator("contains");
                                // Wrap the column in an expression if it is not one already
                                if (!objectColumn.startsWith("${") || !objectColumn.endsWith("}"))
                                {
                                    objectColumn = "${" + objectColumn + "}";
                                }
                                String constraintValue = ExpressionUtils.evaluate(objectColumn, context, storageResource, context.getLanguage());
                                f.setValue(constraintValue);
                                fieldgroup.getFieldgroupOrField().add(f);
                            }
                            // The original field is removed and the group is appended at the end
                            // of the list. When the loop reaches the appended group it takes the
                            // Fieldgroup branch and leaves it alone.
                            mainFieldGroup.getFieldgroupOrField().remove(field);
                            mainFieldGroup.getFieldgroupOrField().add(fieldgroup);
                            // The next filter moved to the current index
                            i--;
                        }
                    }
                }
            }
        }
        return super.onPrepareView(viewDef);
    }

    @Override
    public String onPrepareSQL(String sqlQuery)
    {
        return super.onPrepareSQL(sqlQuery);
    }

}
