/*
 * Feeds one mail-merge region of an Aspose Words document with the rows of a table on a resource,
 * one child resource per record. The constructor resolves the TableDefinition and fetches the rows
 * through ValuationHelper.getResources with any configured extensions, keeping an iterator over
 * them. moveNext advances to the next row accepted by the extensions' evaluateValues, and getValue
 * resolves that row's field through ModelUtils and formats it through MailMergeValues.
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
import com.galtefen.vdp.resource.domain.ProcessResource;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.aspose.bean.ModelDefinition;
import com.jallera.kit.aspose.bean.TableDefinition;
import com.jallera.kit.aspose.utils.ModelUtils;
import com.jallera.kit.connectors.services.valuation.helpers.MailMergeValues;
import com.jallera.kit.connectors.services.valuation.helpers.ValuationHelper;

import java.util.Collection;
import java.util.Iterator;

public class TableDataSource implements IMailMergeDataSource {
	
	private static final Logger LOG = Logger.getLogger(TableDataSource.class);
	
	private final String tableName;
	private final DocumentBuilder builder;
	private Iterator<IResource> iterator;
	/**
	 * Current row; null until the first successful moveNext.
	 */
	private IResource resource;
	private String language;
	private IContext context;
	private IWorkflowModule workflowModule;
	private Collection<String> valuateExtensions;
	private TableDefinition tableDefinition;

	/**
	 * Data source class for table.
	 *
	 * @param workflowModule  {@link IWorkflowModule}
	 * @param context         {@link IContext}
	 * @param builder         {@link DocumentBuilder}
	 * @param resource        Current {@link IResource}
	 * @param modelDefinition model {@link ModelDefinition}
	 * @param tableName       tableName to use
	 * @param language        Language ISO code
	 */
	public TableDataSource(IWorkflowModule workflowModule, IContext context, DocumentBuilder builder, IResource resource, ModelDefinition modelDefinition, String tableName, String language) {
		this.valuateExtensions = ValuationHelper.getExtensions(modelDefinition, tableName, resource);
		this.tableDefinition = (TableDefinition) ValuationHelper.getChildDefinition(modelDefinition, tableName);
		// Rows are looked up under the definition's field name; when the model has no definition
		// for this region, they are looked up under the region name itself.
		String tableEvaluationName = tableName;
		if (tableDefinition != null) {
			tableEvaluationName = tableDefinition.getFieldName();
		}

		Collection<IResource> values = ValuationHelper.getResources(tableEvaluationName, this.valuateExtensions, resource);
		if (CollectionUtils.isNotEmpty(values)) {
			this.iterator = values.iterator();
		}
		this.workflowModule = workflowModule;
		this.context = context;
		this.tableName = tableName;
		this.builder = builder;
		this.language = language;
	}

	/**
	 * Null tells the merge engine this region has no nested regions.
	 */
	public IMailMergeDataSource getChildDataSource(String childName) {
		return null;
	}

	public String getTableName() {
		return this.tableName;
	}

	/**
	 * Get value for given field.
	 *
	 * @param fieldName  name of the field
	 * @param fieldValue value of the field
	 * @return <code>true</code> true if the name is supported
	 * @throws Exception thrown exception
	 */
	public boolean getValue(String fieldName, Object[] fieldValue) throws Exception {
		Object valueTmp = ModelUtils.getValueExtension(workflowModule, context, tableDefinition, this.valuateExtensions, resource, fieldName);
		Object value = null;
		// The three branches make the same call. A row of any other type, or no current row,
		// leaves value null, so the field is reported as unsupported.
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
		fieldValue[0] = value;
		return true;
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
		// Keeps drawing until a row passes the extension filter or the iterator runs out. When
		// every remaining row is rejected, the last call returns null and the current row is left
		// as it was.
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

		// With no extensions each row is accepted; otherwise each row is passed to the extensions'
		// evaluateValues, and only a true answer keeps it.
		if (CollectionUtils.isNotEmpty(valuateExtensions)) {
			testChild = SDKExtensionHelper.fireBooleanEvent(valuateExtensions, "evaluateValues", new Class[]{IResource.class}, new Object[]{value});
		}

		if (testChild) {
			return value;
		}
		return null;
	}
}
