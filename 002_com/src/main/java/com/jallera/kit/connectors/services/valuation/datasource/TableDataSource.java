/*
 * Feeds an Aspose Words mail-merge region with one row per child resource of the given resource,
 * as selected by a table definition in the model. The constructor resolves the extensions and the
 * definition, loads the child resources and keeps an iterator over them. The merge engine then
 * calls moveNext to advance to the next row that the optional evaluateValues extension accepts. It
 * calls getValue to read fields of that current row through ModelUtils and MailMergeValues.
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
import com.galtefen.vdp.resource.domain.ProcessResource;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.aspose.bean.ModelDefinition;
import com.jallera.kit.aspose.bean.TableDefinition;
import com.jallera.kit.aspose.utils.ModelUtils;
import com.jallera.kit.connectors.services.valuation.helpers.MailMergeValues;
import com.jallera.kit.connectors.services.valuation.helpers.ValuationHelper;

import java.util.Collection;
import java.util.Iterator;

/**
 * Set the data provider (data source) for a table view design pattern.
 */
public class TableDataSource implements IMailMergeDataSource {

	private static final Logger LOG = Logger.getLogger(TableDataSource.class);
	private final String tableName;
	private final DocumentBuilder builder;
	
	/**
	 * Null when no child resources were found, so moveNext returns false at once and the region
	 * gets no rows.
	 */
	private Iterator<IResource> iterator;
	/**
	 * Current row: null until the first successful moveNext, and it keeps its last value once
	 * moveNext runs out.
	 */
	private IResource resource;
	
	private String language;
	private IContext context;
	private IWorkflowModule workflowModule;
	
	private Collection<String> valuateExtensions;
	private TableDefinition tableDefinition;
	
	/**
	 * Table datasource constructor .
	 * 
     * @param resource
     *            Resource.
     * @param tableName
     *            Table name.
	 */
	public TableDataSource(IWorkflowModule workflowModule, IContext context, DocumentBuilder builder, IResource resource, ModelDefinition modelDefinition, String tableName, String language) {
		// Get table extensions, if there is one: 
		this.valuateExtensions = ValuationHelper.getExtensions(modelDefinition, tableName, resource);
		
		// Get table definition : 
		this.tableDefinition = (TableDefinition)ValuationHelper.getChildDefinition(modelDefinition, tableName);
		
		// Resources are looked up by the definition's field name when a definition exists, and
		// otherwise by the table name itself.
		String tableEvaluationName = tableName;
		if (tableDefinition != null)
			tableEvaluationName = this.tableDefinition.getFieldName();
		
		Collection<IResource> tableResources = ValuationHelper.getResources(tableEvaluationName, this.valuateExtensions, resource);
		
		// Make sure that we do have child resources, in order to initialize iterator:
		if (CollectionUtils.isNotEmpty(tableResources)) {
			// Initialize iterator with resources:
			this.iterator = tableResources.iterator();
		}
		
		// These assignments come after the lookup because nothing above reads them.
		this.workflowModule = workflowModule;
		this.context = context;
		this.tableName = tableName;
		this.builder = builder;
		this.language = language;
	}
	
	@Override
	public IMailMergeDataSource getChildDataSource(String childTableName) {
		return null;
	}

	@Override
	public String getTableName() {
		return this.tableName;
	}

	@Override
	public boolean getValue(String pattern, Ref<Object> ref) throws Exception {
		// Before the first moveNext the row is null, so none of the type checks below match and
		// false is returned.
		Object value = ModelUtils.getValueExtension(this.workflowModule, this.context, this.tableDefinition, this.valuateExtensions, this.resource, pattern);
		
		// Only workflow instances, process resources and linked resources get a formatted value;
		// any other row type reports the field as not found.
		Object matchingValue = null;
		if (this.resource instanceof IWorkflowInstance) {
			matchingValue = MailMergeValues.getValue(resource, builder, value, pattern, language);
		} else if (this.resource instanceof ProcessResource) {
			matchingValue = MailMergeValues.getValue(resource, builder, value, pattern, language);
		} else if (this.resource instanceof ILinkedResource) {
			matchingValue = MailMergeValues.getValue(resource, builder, value, pattern, language);
		}
		// Returning false tells the merge engine that this source has no value for the field.
		if (matchingValue == null)
			return false;
		
		ref.set(matchingValue);
		return true;
	}

	@Override
	public boolean moveNext() {
		// Skips rejected rows: with rows A, B, C where evaluateValues rejects A and B, the first
		// call yields null for A, the loop tries B (null) and then C, and C becomes current.
		if (this.iterator != null) {
			IResource nextResource = this.getNextResource();
			while (iterator.hasNext() && nextResource==null) {
				nextResource = this.getNextResource();
			}
			// If every remaining row was rejected, false ends the region.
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
		// Consumes exactly one element per call, whether accepted or not; the caller's loop is
		// what skips rejected rows.
		if (this.iterator != null && this.iterator.hasNext()) {
			IResource nextResource = this.iterator.next();
			boolean evaluate = true;
			// With no extensions, every row is accepted.
			if (CollectionUtils.isNotEmpty(this.valuateExtensions)) 
				evaluate = SDKExtensionHelper.fireBooleanEvent(this.valuateExtensions, "evaluateValues", new Class[] { IResource.class }, new Object[] { nextResource });
			
			if (evaluate)
				return nextResource;
		}
		return null;
	}
}
