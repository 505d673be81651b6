package com.jallera.kit.connectors.services.valuation.datasource;

import com.aspose.words.DocumentBuilder;
import com.aspose.words.IMailMergeDataSource;
import com.aspose.words.ref.Ref;
import com.galtefen.commons.utils.SDKExtensionHelper;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory.IEvent;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.aspose.base.beans.IContainerElement;
import com.jallera.kit.aspose.bean.HistoryDefinition;
import com.jallera.kit.aspose.bean.ModelDefinition;
import com.jallera.kit.aspose.utils.ModelUtils;
import com.jallera.kit.connectors.services.valuation.helpers.MailMergeValues;
import com.jallera.kit.connectors.services.valuation.helpers.ValuationHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Set the data provider (data source) for a history following pattern.
 */
@SuppressWarnings("unused")
public class HistoryActionsDataSource implements IMailMergeDataSource {

	private static final Logger LOG = Logger.getLogger(HistoryActionsDataSource.class);
	private final DocumentBuilder builder;
	private final String tableName;
	
	private Iterator<? extends IEvent> iterator;
	/**
	 * Current row, set only by moveNext.
	 */
	private IEvent event;
	
	private String language;
	private IContext context;
	private IWorkflowModule workflowModule;
	
	private Collection<String> historyEvaluateExtensions;
	private HistoryDefinition historyDefinition;
	
	/**
	 * History Resources datasource constructor
	 * 
	 * @param fieldName name of the field containing the history.
	 *  
	 * @param parentResource Resource whose history actions will be read.
	 */
	public HistoryActionsDataSource(IWorkflowModule workflowModule, IContext context, DocumentBuilder builder, IResource parentResource, ModelDefinition modelDefinition, String fieldName, String language) {
		this.workflowModule = workflowModule;
		this.context = context;
		this.builder = builder;
		this.tableName = fieldName;
		this.language = language;
		
		// Get historyFollowing extension, if there is one: 
		this.historyEvaluateExtensions = getHistoryExtensions(modelDefinition, fieldName, parentResource);
		
		// Get historyFollowing definition : 
		this.historyDefinition = (HistoryDefinition)ValuationHelper.getChildDefinition(modelDefinition, fieldName);
		
		// Events come from the extension's getHistoryActions when an extension is configured,
		// otherwise from the resource's own history. With no events the iterator stays null and
		// moveNext returns false at once.
		Collection<IEvent> events = getHistoryEvents(historyEvaluateExtensions, parentResource);
		// Make sure that we do have events, in order to initialize iterator:
		if (CollectionUtils.isNotEmpty(events)) {
			// Initialize iterator with events:
			this.iterator = events.iterator();
		}
	}

	@Override
	public IMailMergeDataSource getChildDataSource(String childTableName) throws Exception {
		// A history table has no nested regions.
		return null;
	}

	@Override
	public String getTableName() throws Exception {
		return this.tableName;
	}

	@Override
	public boolean getValue(String pattern, Ref<Object> ref) throws Exception {
		Object value = ModelUtils.getValueExtension(this.workflowModule, this.context, this.historyDefinition, this.historyEvaluateExtensions, this.event, pattern);
		// Unlike the table and view sources, no resource or pattern is passed here, so the result
		// depends on the raw value alone.
		value = MailMergeValues.getValue(null, this.builder, value, null, this.language);
		// Returning false tells Aspose that this source does not provide the field.
		if (value == null) return false;
			
		ref.set(value);
		return true;
	}

	@Override
	public boolean moveNext() {
		if (this.iterator != null) {
			IEvent nextEvent = this.getNextEvent();
			// getNextEvent returns null for an event rejected by evaluateValues, so keep pulling
			// until one is accepted or the events run out.
			while (this.iterator.hasNext() && nextEvent==null) {
				nextEvent = this.getNextEvent();
			}
			// A null here means every remaining event was rejected; this.event then keeps the last
			// accepted row.
			if (nextEvent!=null) {
				this.event = nextEvent;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Find the next event that can be processed.
	 * <br>To decide if an event can or can not be processed, the extension "evaluateValues" will be used and called in case present.
	 */
	protected IEvent getNextEvent() {
		if (this.iterator!=null && this.iterator.hasNext()) {
			IEvent nextEvent = this.iterator.next();
			boolean evaluate = true;
			// Without an extension every event is accepted; with one, its evaluateValues result
			// decides.
			if (CollectionUtils.isNotEmpty(this.historyEvaluateExtensions))
				evaluate = SDKExtensionHelper.fireBooleanEvent(this.historyEvaluateExtensions, "evaluateValues", new Class[] { IEvent.class }, new Object[] { nextEvent });
			if (evaluate)
				return nextEvent;
		}
		return null;
	}
	
	/***************************************************************************************************/
	/*********************************** Extensions **********************************************/
	/***************************************************************************************************/

	/**
	 * Utility that aims at getting extensions which are linked to the historyTable definition.
	 * <br>Works the same way as {@link ViewDataSource#getViewExtensions(ModelDefinition, String, IResource)}.
	 *
	 * @param modelDefinition History model.
	 * @param fieldName of the history.
	 * @param contextResource
	 */
	private Collection<String> getHistoryExtensions(ModelDefinition modelDefinition, String fieldName, IResource contextResource) {
		Collection<String> historyValuationExtensions = null;
		IContainerElement historyDefinition = ValuationHelper.getChildDefinition(modelDefinition, fieldName);
		// Returns null rather than an empty collection when the definition is missing or not a
		// history, or the extension name is empty.
		if (historyDefinition != null && historyDefinition instanceof HistoryDefinition) {
			String extension = historyDefinition.getExtension();
			if (StringUtils.isNotEmpty(extension))
				try {
					// Convert single extension in a collection:
					Collection<String> extensionNames = new ArrayList<String>();
					extensionNames.add(extension);
					historyValuationExtensions = CollectionUtils.cast(SDKExtensionHelper.getExtensionClasses(extensionNames, new Class[] { IResource.class, String.class, HistoryDefinition.class },
							new Object[] { contextResource, ((HistoryDefinition) historyDefinition).getName(), historyDefinition }), String.class);
				}
				catch (Exception e) {
					// The failure is logged and rethrown, so the resource's own history actions
					// are not merged in place of the extension's events.
					LOG.error("Error in HistoryActionsDataSource.getHistoryExtensions method : " + e.getClass() +" - "+e.getMessage());
					throw new IllegalStateException("Unable to load history extension " + extension, e);
				}
		}
		return historyValuationExtensions;
	}
	
	private Collection<IEvent> getHistoryEvents(Collection<String> historyEvaluateExtensions, IResource resource) {
		Object oResources = null;
		if (CollectionUtils.isNotEmpty(historyEvaluateExtensions)) {
			oResources = SDKExtensionHelper.fireObjectEvent(historyEvaluateExtensions, "getHistoryActions", null, null);
		} else {
			oResources = ValuationHelper.getHistoryActions(resource);
		}
		// Null or any result that is not a Collection gives an empty list, so the constructor
		// leaves the iterator null.
		if (oResources != null && oResources instanceof Collection) {
			return CollectionUtils.cast(oResources, IEvent.class);
			
		} else
			return new ArrayList<IEvent>();
	}
}
