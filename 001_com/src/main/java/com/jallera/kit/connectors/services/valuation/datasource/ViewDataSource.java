/*
 * Feeds one mail-merge region of an Aspose Words document with the resources of a view, one
 * resource per record. The constructor resolves the region's ViewDefinition and, when that
 * definition names an extension, loads it. The extension then supplies the resources
 * (getViewResources) and filters them (evaluateValues). Without one,
 * ValuationHelper.getViewResources reads the view named by the definition's field name, or by the
 * region name. moveNext makes each accepted resource current, and getValue resolves that
 * resource's field through ModelUtils and formats it through MailMergeValues.
 */
package com.jallera.kit.connectors.services.valuation.datasource;

import com.aspose.words.DocumentBuilder;
import com.aspose.words.IMailMergeDataSource;
import com.galtefen.commons.utils.SDKExtensionHelper;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.resource.domain.ProcessResource;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.aspose.base.beans.IContainerElement;
import com.jallera.kit.aspose.bean.ModelDefinition;
import com.jallera.kit.aspose.bean.ViewDefinition;
import com.jallera.kit.aspose.utils.ModelUtils;
import com.jallera.kit.connectors.services.valuation.helpers.MailMergeValues;
import com.jallera.kit.connectors.services.valuation.helpers.ValuationHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ViewDataSource implements IMailMergeDataSource {
	
	private static final Logger LOG = Logger.getLogger(ViewDataSource.class);
	
	private final DocumentBuilder builder;
    private final String viewName;
    /**
     * Starts as the resource the region belongs to, which the constructor uses to fetch the view;
     * each successful moveNext replaces it with the current view row.
     */
    private IResource resource;
    private String language;
    private Iterator<IResource> iterator;
    private IContext context;
    private IWorkflowModule workflowModule;
    private Collection<String> viewEvaluateExtensions;
    private ViewDefinition viewDefinition;

    /**
     * Data source class for view.
     *
     * @param workflowModule  {@link IWorkflowModule}
     * @param context         {@link IContext}
     * @param builder         {@link DocumentBuilder}
     * @param resource        Current {@link IResource}
     * @param modelDefinition model {@link ModelDefinition}
     * @param viewName        view name
     * @param language        ISO language code
     */
    public ViewDataSource(IWorkflowModule workflowModule, IContext context, DocumentBuilder builder, IResource resource, ModelDefinition modelDefinition, String viewName, String language) {
        this.workflowModule = workflowModule;
        this.context = context;
        this.builder = builder;
        // Must be assigned before getViewResources below, which reads this.resource as the parent
        // resource.
        this.resource = resource;
        this.viewName = viewName;
        this.language = language;
        this.viewEvaluateExtensions = getViewExtensions(modelDefinition, viewName, resource);
        this.viewDefinition = (ViewDefinition)ValuationHelper.getChildDefinition(modelDefinition, viewName);
        // Example: for a region named Orders whose definition has field name X, view X is read;
        // with no definition, view Orders is read.
        String evaluationViewName = viewName;
        if (viewDefinition != null) {
        	evaluationViewName = viewDefinition.getFieldName();
        }
        
        Collection<IResource> values = getViewResources(evaluationViewName, this.viewEvaluateExtensions, this.resource);
        if (CollectionUtils.isNotEmpty(values)) {
            this.iterator = values.iterator();
        }
    }

    public String getTableName() throws Exception {
        return this.viewName;
    }

    /**
     * Get value for given field.
     *
     * @param fieldName  name of the field
     * @param fieldValues value of the field
     * @return <code>true</code> true if the name is supported
     * @throws Exception thrown exception
     */
    public boolean getValue(String fieldName, Object[] fieldValues) throws Exception {
		// Before the first moveNext this reads a field of the parent resource rather than of a
		// view row.
		Object valueTmp = ModelUtils.getValueExtension(workflowModule, context, viewDefinition, this.viewEvaluateExtensions, resource, fieldName);
		Object value = null;
		// The three branches make the same call. A resource of any other type leaves value null,
		// so the field is reported as unsupported and fieldValues is left untouched.
		if (resource instanceof IWorkflowInstance) {
			value = MailMergeValues.getValue(resource, builder, valueTmp, fieldName, language);
		} else if (resource instanceof ProcessResource) {
			value = MailMergeValues.getValue(resource, builder, valueTmp, fieldName, language);
		} else if (resource instanceof ILinkedResource) {
			value = MailMergeValues.getValue(resource, builder, valueTmp, fieldName, language);
		}
		if (value == null) {
        	return false;
        }
		fieldValues[0] = value;
		return true;
    }


    public IMailMergeDataSource getChildDataSource(String childName) throws Exception {
    	// Null tells the merge engine this region has no nested regions.
    	return null;
    }
    
    /*
     * (non-Javadoc)
     *
     * @see com.aspose.words.IMailMergeDataSource#moveNext()
     */
    public boolean moveNext() {
        if (this.iterator == null) {
            return false;
        }
        IResource entry = getNextResource();
		// Rejected resources are skipped. For rows r1, r2 where r1 is rejected, the first call
		// returns null, the loop draws r2, and r2 becomes current. When all remaining rows are
		// rejected, false is returned and the current resource keeps its previous value.
		while (this.iterator.hasNext() && entry == null) {
			entry = getNextResource();
		}

		if (entry != null) {
			this.resource = entry;
			return true;
		}
		return false;
    }

    protected IResource getNextResource() {
        if (this.iterator == null || !iterator.hasNext()) {
            return null;
        }

        IResource value = iterator.next();

        boolean testChild = true;

        // Without extensions every resource is accepted; with them, only a true answer from
        // evaluateValues keeps it.
        if (CollectionUtils.isNotEmpty(viewEvaluateExtensions)) {
            testChild = SDKExtensionHelper.fireBooleanEvent(viewEvaluateExtensions, "evaluateValues", new Class[]{IResource.class}, new Object[]{value});
        }

        if (testChild) {
            return value;
        }
        return null;
    }


    /**
     * @param modelDefinition model {@link ModelDefinition}
     * @param evaluationName  the view name
     * @param resource        current resource
     * @return the views extension names
     */
    private Collection<String> getViewExtensions(ModelDefinition modelDefinition, String evaluationName, IResource resource) {
        Collection<String> viewValuationExtensions = null;
        IContainerElement viewDefinition = ValuationHelper.getChildDefinition(modelDefinition, evaluationName);
        if (viewDefinition != null && viewDefinition instanceof ViewDefinition) {
            String extension = viewDefinition.getExtension();
            if (StringUtils.isNotEmpty(extension)) {
                try {
                    Collection<String> extensionNames = new ArrayList<String>();
                    extensionNames.add(extension);

                    // The extension is loaded with the parent resource, the definition's name and
                    // the definition as arguments. The result becomes the name collection that
                    // later fire calls use.
                    viewValuationExtensions = CollectionUtils.cast(SDKExtensionHelper.getExtensionClasses(extensionNames, new Class[]{IResource.class, String.class, ViewDefinition.class}, new Object[]{resource, ((ViewDefinition)viewDefinition).getName(), viewDefinition}), String.class);
                } catch (Exception e) {
                	// A load failure is only logged and null is returned, so the constructor falls
                	// back to ValuationHelper.getViewResources with no filtering.
                	LOG.error("Error in ViewDataSource.getViewExtensions method : " + e.getClass() + " - " + e.getMessage());
                }
            }
        }
        return viewValuationExtensions;
    }
    
    private Collection<IResource> getViewResources(String viewURI, Collection<String> viewResourcesExtensions, IResource resource) {
		Object oResources = null;

        if (CollectionUtils.isNotEmpty(viewResourcesExtensions)) {
            // getViewResources is fired with no arguments, so neither viewURI nor the resource is
            // used on this path.
            oResources = SDKExtensionHelper.fireObjectEvent(viewResourcesExtensions, "getViewResources", null, null);
        } else {
            oResources = ValuationHelper.getViewResources(resource, viewURI);
        }

        if (oResources != null && oResources instanceof Collection) {
            return CollectionUtils.cast(oResources, IResource.class);
        }
        // A null or non-collection result becomes an empty list, leaving the iterator unset so
        // that moveNext returns false at once.
        return new ArrayList<IResource>();
    }
}
