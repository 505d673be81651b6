/*
 * Feeds one mail-merge region of an Aspose Words document with the history events of a resource,
 * one event per record. The constructor resolves the region's HistoryDefinition and, when that
 * definition names an extension, loads it. The extension then both supplies the events
 * (getHistoryActions) and filters them (evaluateValues); without one, ValuationHelper supplies the
 * history actions unfiltered. The merge engine calls moveNext to advance the current event and
 * getValue for each field, which asks ModelUtils for the raw value and MailMergeValues for its
 * merge form.
 */
package com.jallera.kit.connectors.services.valuation.datasource;

import com.aspose.words.DocumentBuilder;
import com.aspose.words.IMailMergeDataSource;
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

public class HistoryActionsDataSource implements IMailMergeDataSource {
	
	private static final Logger LOG = Logger.getLogger(HistoryActionsDataSource.class);
	
	private final DocumentBuilder builder;
    private final String tableName;
    /**
     * Stays null when no events were found, which makes moveNext return false on its first call.
     */
    private Iterator<? extends IEvent> iterator;
    /**
     * Current record; null until the first successful moveNext, and left unchanged when moveNext
     * returns false.
     */
    private IEvent event;
    private String language;
    private IContext context;
    private IWorkflowModule workflowModule;
    private Collection<String> historyEvaluateExtensions;
    private HistoryDefinition historyDefinition;

    /**
     * Data source class for history actions.
     *
     * @param workflowModule the workflowModule
     * @param context        the context
     * @param builder        document builder
     * @param resource       current resource
     * @param modelDefinition model {@link ModelDefinition}
     * @param tableName      history name
     * @param language       ISO language code
     */
    public HistoryActionsDataSource(IWorkflowModule workflowModule, IContext context, DocumentBuilder builder, IResource resource, ModelDefinition modelDefinition, String tableName, String language) {
        this.workflowModule = workflowModule;
        this.context = context;
        this.builder = builder;
        this.tableName = tableName;
        this.language = language;
        this.historyEvaluateExtensions = getHistoryExtensions(modelDefinition, tableName, resource);
        this.historyDefinition = (HistoryDefinition)ValuationHelper.getChildDefinition(modelDefinition, tableName);
        // Events are fetched with the extensions resolved just above, so these two steps must stay
        // in this order.
        Collection<IEvent> values = getHistoryEvents(this.historyEvaluateExtensions, resource);
        if (CollectionUtils.isNotEmpty(values)) {
            this.iterator = values.iterator();
        }
    }

    public String getTableName() throws Exception {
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
    	// Resolution uses the event made current by the last moveNext; the formatting call gets no
    	// resource and no field name, only the raw value and the language.
    	Object value = ModelUtils.getValueExtension(workflowModule, context, historyDefinition, this.historyEvaluateExtensions, event, fieldName);
		value = MailMergeValues.getValue(null, builder, value, null, language);
        // A null result reports the field as unsupported, and fieldValue is left untouched.
        if (value == null) {
        	return false;
        }
        fieldValue[0] = value;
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
        // Rejected events are skipped. With events a, b, c where the extension rejects a and b:
        // the first call yields null for a, and the loop yields null for b and then c, so c
        // becomes current and true is returned. If every remaining event is rejected, the loop
        // stops when the iterator is exhausted and false is returned.
        if (this.iterator == null) {
            return false;
        }
        IEvent entry = getNextEvent();
		while (this.iterator.hasNext() && entry == null) {
			entry = getNextEvent();
		}

		if (entry != null) {
			this.event = entry;
			return true;
		}
		return false;
    }
    
    protected IEvent getNextEvent() {
        if (this.iterator == null || !iterator.hasNext()) {
            return null;
        }

        IEvent value = iterator.next();

        boolean testChild = true;

        // Without extensions every event is accepted; otherwise the extensions' evaluateValues
        // answer decides.
        if (CollectionUtils.isNotEmpty(historyEvaluateExtensions)) {
            testChild = SDKExtensionHelper.fireBooleanEvent(historyEvaluateExtensions, "evaluateValues", new Class[]{IEvent.class}, new Object[]{value});
        }

        if (testChild) {
            return value;
        }
        return null;
    }

    /**
     * @param modelDefinition model {@link ModelDefinition}
     * @param evaluationName  the history name
     * @param resource        current resource
     * @return the history extension names
     */
    private Collection<String> getHistoryExtensions(ModelDefinition modelDefinition, String evaluationName, IResource resource) {
        // Stays null when the child definition is missing, is not a HistoryDefinition, or has an
        // empty extension. A load failure is logged and rethrown.
        Collection<String> historyValuationExtensions = null;
        IContainerElement historyDefinition = ValuationHelper.getChildDefinition(modelDefinition, evaluationName);
        if (historyDefinition != null && historyDefinition instanceof HistoryDefinition) {
            String extension = historyDefinition.getExtension();
            if (StringUtils.isNotEmpty(extension)) {
                try {
                    Collection<String> extensionNames = new ArrayList<String>();
                    extensionNames.add(extension);

                    // The extension is loaded with the resource, the definition's name and the
                    // definition as arguments. The result becomes the name collection that later
                    // fire calls use.
                    historyValuationExtensions = CollectionUtils.cast(SDKExtensionHelper.getExtensionClasses(extensionNames, new Class[]{IResource.class, String.class, HistoryDefinition.class}, new Object[]{resource, ((HistoryDefinition)historyDefinition).getName(), historyDefinition}), String.class);
                } catch (Exception e) {
                	LOG.error("Error in HistoryActionsDataSource.getHistoryExtensions method : " + e.getClass() + " - " + e.getMessage());
                	// A failed load stops construction of the data source, whereas a missing
                	// extension falls back to the default history lookup.
                	throw new IllegalStateException("Unable to load history extension " + extension, e);
                }
            }
        }
        return historyValuationExtensions;
    }

    private Collection<IEvent> getHistoryEvents(Collection<String> historyEvaluateExtensions, IResource resource) {
		Object oResources = null;

        if (CollectionUtils.isNotEmpty(historyEvaluateExtensions)) {
            // getHistoryActions is fired with no arguments, so the resource is not passed here; it
            // reached the extension only when the extension was loaded.
            oResources = SDKExtensionHelper.fireObjectEvent(historyEvaluateExtensions, "getHistoryActions", null, null);
        } else {
            oResources = ValuationHelper.getHistoryActions(resource);
        }

        if (oResources != null && oResources instanceof Collection) {
            return CollectionUtils.cast(oResources, IEvent.class);
        }
        // A null or non-collection result becomes an empty list, which leaves the iterator unset
        // in the constructor.
        return new ArrayList<IEvent>();
    }
}
