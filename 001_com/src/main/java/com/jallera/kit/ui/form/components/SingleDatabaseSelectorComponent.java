/*
 * Keeps a record-selector field's stored byte array and its resource value in step. Every sync, in
 * either direction, runs the field's configured mapping expressions, so other values follow the
 * chosen resource. updateControl turns the field's bytes into a resource and shows it, while
 * updateValue stores the shown resource back as bytes; both call affectValues first. affectValues
 * decides where mapped values go: straight into the form's fields, into the document's resource,
 * into its workflow instance, or into a resource passed as parameter. Matching fields are then
 * reloaded.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.vdoc.component.mapping.xml.Expression;
import com.galtefen.vdoc.component.mapping.xml.Mappingexpression;
import com.galtefen.vdoc.core.helpers.MappingHelper;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.impl.ProcessLinkedResource;
import com.galtefen.vdoc.sdk.impl.ProcessStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.resource.domain.TableResourceDefinition;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;
import com.galtefen.vdp.ui.framework.document.fields.IAbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.jallera.kit.ui.form.components.base.BaseDatabaseSelectorComponent;
import com.jallera.kit.utils.ConverterUtils;
import com.jallera.kit.utils.MappingComponentUtils;

/**
 * Database selector component
 */
public class SingleDatabaseSelectorComponent extends BaseDatabaseSelectorComponent {
	private static final Logger LOG = Logger.getLogger (SingleDatabaseSelectorComponent.class);

	protected void initAdditionalParameters()
	{
		super.initAdditionalParameters();
	}

    public void updateControl() {
        // The field value must be a byte array or null; any other type fails the cast. The
        // conversion also triggers the mapping expressions through updateControl(byte[]).
        setValue(updateControl((byte[]) aggregate.getAbstractField().getValue()));
    }
	
    public void updateValue() {
        // The component value is expected to be an IResource, and it is converted to bytes only
        // after the mappings have run against it.
        IResource genericResource = (IResource)getValue();

        aggregate.getAbstractField().setValue(updateValue(genericResource));
    }
    
	/**
	 * Calls all mapping expresions to fill field values
	 * @param genericResource
	 */
    private void affectValues(IResource genericResource) {
        // Serialized mapping configuration. When it is absent the method only acquires and
        // releases the workflow module.
        byte[] affectValues = (byte[])getAffectValues();
        IWorkflowModule workflowModule = null;
        try {
            // The module is acquired here and released in the finally block, including when a
            // ModuleException occurs.
            workflowModule = Modules.getWorkflowModule();
            Mappingexpression affectValueExpressions = null;
            if (affectValues != null) {
                if ((affectValues instanceof byte[])) {
                    // Unmarshals the configuration into a list of expressions, each with a left
                    // operand naming the target field or resource property.
                    affectValueExpressions = 
                        (Mappingexpression)MappingHelper.unmarshall(affectValues);
                    IResource currentResource = null;
                    IAbstractField singleDatabaseAbstractField = 
                        getAbstractField();
                    CoreDocument currentCoreDocument = null;
                    // With an owning field the target comes from its document; without one it
                    // falls back to the component parameter.
                    if (singleDatabaseAbstractField != null) {
                        currentCoreDocument = 
                                (CoreDocument)singleDatabaseAbstractField.getAbstractDocument();
                        // A document that has no resource but a table definition gets values
                        // written directly into its fields by name. currentResource stays null in
                        // this case, so the resource loop further down is skipped.
                        if (currentCoreDocument.getResource() == null) {
                            if ((currentCoreDocument.getResourceDefinition() instanceof 
                                 TableResourceDefinition)) {
                                for (Expression affectValueExpression : 
                                     affectValueExpressions.getExpressions().getExpression()) {
                                    // The value is computed from the selected resource
                                    // (genericResource), with the current resource passed as null
                                    // in this branch.
                                    Object value = 
                                        MappingComponentUtils.getTargetValue(getRootNavigator().getContext(), 
                                                                             affectValueExpression, 
                                                                             null, 
                                                                             currentResource, 
                                                                             genericResource);
                                    IAbstractField abstractField = 
                                        currentCoreDocument.getAbstractFieldByName(affectValueExpression.getLeftOperandValue());
                                    // Expressions whose left operand matches no field on the
                                    // document are ignored.
                                    if (abstractField != null)
                                        abstractField.setValue(value);
                                }
                            }
                        } else if ((currentCoreDocument.getResource().getDefinition() instanceof 
                                    TableResourceDefinition)) {
                            // A table-backed document with a resource sends its values into that
                            // resource.
                            currentResource = currentCoreDocument.getResource();
                        } else {
                            // Otherwise the workflow instance is the target, falling back to the
                            // document's resource when no instance exists.
                            currentResource = 
                                    (IResource)currentCoreDocument.getWorkflowInstance();
                            if (currentResource == null) {
                                currentResource = 
                                        (IResource)currentCoreDocument.getResource();
                            }
                        }
                    } else if ((getParam() instanceof IResource)) {
                        // Without a field, a resource parameter becomes the target. For linked or
                        // storage process resources its document is also taken, so matching fields
                        // can be reloaded.
                        currentResource = (IResource)getParam();
                        if ((currentResource instanceof ProcessLinkedResource))
                            currentCoreDocument = 
                                    ((ProcessLinkedResource)currentResource).getDocument();
                        if ((currentResource instanceof ProcessStorageResource))
                            currentCoreDocument = 
                                    ((ProcessStorageResource)currentResource).getDocument();
                    }
                    // Example: an expression with left operand "total" computes a value from the
                    // selected resource and writes it into currentResource under "total". The
                    // document's "total" field then reloads from that resource.
                    if (currentResource != null) {
                        for (Expression affectValueExpression : 
                             affectValueExpressions.getExpressions().getExpression()) {
                            Object value = 
                                MappingComponentUtils.getTargetValue(getRootNavigator().getContext(), 
                                                                     affectValueExpression, 
                                                                     null, 
                                                                     currentResource, 
                                                                     genericResource);
                            currentResource.setValue(affectValueExpression.getLeftOperandValue(), 
                                                     value);
                            if (currentCoreDocument != null) {
                                IAbstractField abstractField = 
                                    currentCoreDocument.getAbstractFieldByName(affectValueExpression.getLeftOperandValue());
                                // The cast assumes each field found on the CoreDocument implements
                                // ICoreField; reloading shows the value just written to the
                                // resource.
                                if (abstractField != null) {
                                    ((ICoreField)abstractField).loadFromResource();
                                }
                            }
                        }
                    }
                }
            }
        } catch (ModuleException e) {
            // Errors are handed to the navigator rather than thrown to the caller.
            Navigator.getNavigator().processErrors(e, true);
        } finally {
            Modules.releaseModule(workflowModule);
        }
    }

    public IResource updateControl(byte[] byteValues) {
        // The resource is built first, so the mappings see the newly selected record before the
        // component shows it.
        IResource genericResource = ConverterUtils.toResource((byte[])byteValues);
        affectValues(genericResource);
        return genericResource;
    }
    
    public byte[] updateValue(IResource genericResource) {
        // Mappings run before serializing. The returned bytes hold genericResource itself, not the
        // mapped targets.
        affectValues(genericResource);
        return ConverterUtils.toBytes(genericResource);
    }
}
