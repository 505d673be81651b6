package com.jallera.kit.connectors.treatments.document;

import com.galtefen.vdoc.sdk.connectors.BaseTreatmentConnectorEditor;
import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Text Stamp treatment connector editor
 */
public class DocumentTextStampTreatmentEditor extends BaseTreatmentConnectorEditor {

    private static final Logger LOG = Logger.getLogger(DocumentTextStampTreatmentEditor.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onAfterLoad() {
        // set the appropriate scope in the accessor to search the attachment(s)
        setContextScope(ConnectorDocumentConsts.Fields.TextStamp.SOURCE_ATTACHMENT);
        // Both selectors get the same scope, so source and target files are searched within this
        // workflow's resource definition.
        setContextScope(ConnectorDocumentConsts.Fields.TextStamp.TARGET_ATTACHMENT);
        // set the options for the pages field
        AbstractField lAffectedPages = getDocument().getAbstractFieldByName(ConnectorDocumentConsts.Fields.TextStamp.PAGES);
        // Key 1 is offered as first page only and -1 as all pages. The connector reads the
        // selected key as an Integer.
        Collection<Option> lList = new ArrayList<Option>();
        lList.add(new Option(ConnectorDocumentConsts.Options.TextStamp.ONLY_FIST_PAGE_KEY,
                    getStaticString(ConnectorDocumentConsts.Options.TextStamp.ONLY_FIRST_PAGE_LABEL)));
        lList.add(new Option(ConnectorDocumentConsts.Options.TextStamp.ALL_PAGES_KEY,
                    getStaticString(ConnectorDocumentConsts.Options.TextStamp.ALL_PAGES_LABEL)));
        lAffectedPages.setList(lList);

        // The page options are set before delegating to the base implementation.
        return super.onAfterLoad();
    }

    /**
     * Set the scope on the selector field to search the file with the same scope
     * 
     * @param inFieldName the field name
     */
    private void setContextScope(String inFieldName) {
        // get the abstract field
        SelectorField lSelectorField = (SelectorField) (Object) getResourceController().getDefaultWidget(inFieldName);
        // If the widget is absent, no scope or events are set for that field. Otherwise events are
        // enabled and the workflow's protocol URI is stored as "scope".
        if (lSelectorField != null) {
            // enable the document events
            lSelectorField.setThrowEvents(true);
            // add the scope in the selector field
            lSelectorField.getParameters().put("scope", ((Workflow) getWorkflow()).getResourceDefinition().getProtocolURI());
        }
    }
}
