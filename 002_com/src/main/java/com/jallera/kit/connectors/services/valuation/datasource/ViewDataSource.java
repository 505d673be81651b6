/*
 * Feeds an Aspose Words mail-merge region with one row per resource of a view, as named by a view
 * definition in the model. The constructor loads the extension named on the definition and the
 * definition itself. It then takes the rows either from that extension's getViewResources event or
 * from the parent resource's view, and keeps an iterator over them. moveNext advances to the next
 * row accepted by the optional evaluateValues extension. getValue reads fields of the current
 * resource through ModelUtils and MailMergeValues.
 */
package com.jallera.kit.connectors.services.valuation.datasource;

import com.aspose.words.DocumentBuilder;
import com.aspose.words.IMailMergeDataSource;
import com.aspose.words.ref.Ref;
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

/**
 * Set the data provider (data source) for a view design pattern.
 */
public class ViewDataSource implements IMailMergeDataSource {

	private static final Logger LOG = Logger.getLogger(ViewDataSource.class);
	private final DocumentBuilder builder;
	private final String viewName;
	/**
	 * Starts as the parent resource and is replaced by each accepted row, so getValue before the
	 * first moveNext reads fields of the parent.
	 */
	private IResource resource;
	
	private String language;
	/**
	 * Null when the view yielded no resources, so moveNext returns false at once.
	 */
	private Iterator<IResource> iterator;
	private IContext context;
	private IWorkflowModule workflowModule;
	
	/**
	 * Null when the definition has no extension or loading it failed; in that case rows are
	 * neither fetched from nor filtered by an extension.
	 */
	private Collection<String> viewEvaluateExtensions;
	private ViewDefinition viewDefinition;
	
	/**
	 * View datasource constructor
	 * 
	 * @param fieldName name of the field containing the view definition.
	 *  
	 * @param parentResource Resource from which the view resources will be read.
	 */
	public ViewDataSource(IWorkflowModule workflowModule, IContext context, DocumentBuilder builder, IResource parentResource, ModelDefinition modelDefinition, String fieldName, String language) {
		this.workflowModule = workflowModule;
		this.context = context;
		this.builder = builder;
		this.resource = parentResource;
		this.viewName = fieldName;
		this.language = language;
		
		// Get viewFollowing extension, if there is one: 
		this.viewEvaluateExtensions = getViewExtensions(modelDefinition, fieldName, parentResource);
		
		// Get viewFollowing definition : 
		this.viewDefinition = (ViewDefinition)ValuationHelper.getChildDefinition(modelDefinition, fieldName);
		
		// Example: a region named X with no view definition reads the view of field X; with a
		// definition, the definition's field name is used instead.
		String evaluationViewName = fieldName;
		if (viewDefinition != null)
			evaluationViewName = this.viewDefinition.getFieldName();
		Collection<IResource> viewResources = getViewResources(evaluationViewName, viewEvaluateExtensions, parentResource);
		// Make sure that we do have child resources, in order to initialize iterator:
		if (CollectionUtils.isNotEmpty(viewResources)) {
			// Initialize iterator with resources:
			this.iterator = viewResources.iterator();
		}
	}

	@Override
	public String getTableName() throws Exception {
		return this.viewName;
	}

	@Override
	public boolean getValue(String pattern, Ref<Object> ref) throws Exception {
		// The raw value is resolved for the pattern against the current resource, using the view's
		// extensions when there are any.
		Object value = ModelUtils.getValueExtension(this.workflowModule, this.context, this.viewDefinition, this.viewEvaluateExtensions, this.resource, pattern);
		
		// Only workflow instances, process resources and linked resources get a formatted value;
		// any other type leaves matchingValue null.
		Object matchingValue = null;
		if (this.resource instanceof IWorkflowInstance) {
			matchingValue = MailMergeValues.getValue(this.resource, builder, value, pattern, language);
		} else if (this.resource instanceof ProcessResource) {
			matchingValue = MailMergeValues.getValue(this.resource, builder, value, pattern, language);
		} else if (this.resource instanceof ILinkedResource) {
			matchingValue = MailMergeValues.getValue(this.resource, builder, value, pattern, language);
		}
		
		if (matchingValue == null)
			return false;

		ref.set(matchingValue);
		return true;
	}

	@Override
	public IMailMergeDataSource getChildDataSource(String childTableName) throws Exception {
		// Nested regions get no data from a view row.
		return null;
	}

	@Override
	public boolean moveNext() {
		// With rows A, B, C where A is rejected, the first call yields null, the loop fetches B,
		// and B becomes current; if all are rejected, false is returned and resource keeps its
		// previous row.
		if (this.iterator != null) {
			IResource nextResource = this.getNextResource();
			while (iterator.hasNext() && nextResource==null) {
				nextResource = this.getNextResource();
			}
			if (nextResource!=null) {
				this.resource = nextResource;
				return true;
			}
		}
		return false;
	}

	/**
	 * Find the next child resource that can be processed.
	 * <br>To decide if a resource can or can not be processed, the extension "evaluateValues" will be used and called in case present.
	 */
	protected IResource getNextResource() {
		// Each call consumes one element, accepted or not.
		if (this.iterator!=null && this.iterator.hasNext()) {
			IResource nextResource = this.iterator.next();
			boolean evaluate = true;
			// Without extensions every row is accepted.
			if (CollectionUtils.isNotEmpty(this.viewEvaluateExtensions))
				evaluate = SDKExtensionHelper.fireBooleanEvent(this.viewEvaluateExtensions, "evaluateValues", new Class[] { IResource.class }, new Object[] { nextResource });
			if (evaluate)
				return nextResource;
		}
		return null;
	}
	
	/***************************************************************************************************/
	/*********************************** Extensions **********************************************/
	/***************************************************************************************************/

	/**
	 * Utility that aims at getting extensions which are linked to the view definition.
	 *
	 * @param modelDefinition View model.
	 * @param fieldName of the view.
	 * @param contextResource
	 */
	private Collection<String> getViewExtensions(ModelDefinition modelDefinition, String fieldName, IResource contextResource) {
		// Stays null, not empty, when the definition is missing, is not a ViewDefinition or names
		// no extension, or when loading fails.
		Collection<String> viewValuationExtensions = null;
		IContainerElement viewDefinition = ValuationHelper.getChildDefinition(modelDefinition, fieldName);
		if (viewDefinition != null && viewDefinition instanceof ViewDefinition) {
			String extension = viewDefinition.getExtension();
			if (StringUtils.isNotEmpty(extension))
				try {
					// Convert single extension in a collection:
					Collection<String> extensionNames = new ArrayList<String>();
					extensionNames.add(extension);
					// The lookup receives the context resource, the definition's name and the
					// definition, matching the three parameter types listed.
					viewValuationExtensions = CollectionUtils.cast(SDKExtensionHelper.getExtensionClasses(extensionNames, new Class[] { IResource.class, String.class, ViewDefinition.class },
							new Object[] { contextResource, ((ViewDefinition) viewDefinition).getName(), viewDefinition }), String.class);
				}
				catch (Exception e) {
					// The error is only logged; null is returned, so the rows come from
					// ValuationHelper.getViewResources and are not filtered.
					LOG.error("Error in ViewDataSource.getViewExtensions method : " + e.getClass() +" - "+e.getMessage());
				}
		}
		return viewValuationExtensions;
	}
	
	private Collection<IResource> getViewResources(String viewURI, Collection<String> viewResourcesExtensions, IResource resource) {
		Object oResources = null;
		if (CollectionUtils.isNotEmpty(viewResourcesExtensions)) {
			// When extensions are present, the parent's view is not read at all.
			oResources = SDKExtensionHelper.fireObjectEvent(viewResourcesExtensions, "getViewResources", null, null);
		} else {
			oResources = ValuationHelper.getViewResources(resource, viewURI);
		}
		// Any result that is not a Collection, including null, becomes an empty list, which leaves
		// the iterator null in the constructor.
		if (oResources != null && oResources instanceof Collection) {
			return CollectionUtils.cast(oResources, IResource.class);
			
		} else
			return new ArrayList<IResource>();
	}
}
