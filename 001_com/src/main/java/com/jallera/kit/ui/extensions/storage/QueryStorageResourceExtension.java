/*
 * Sets up a query document as it loads. The ExternalConnection selector is limited to database
 * connections. The ColumnsType mapping is rebuilt from the Query text on every change, and each
 * new CommandID is copied into sys_Title. When the navigation context carries a non-empty
 * resourceuri, CommandID is made read-only and Version is set to the revision after the last
 * stored one. The mapping is finally built once from the loaded query with the last flag set to
 * true, while the change listener passes false.
 */
package com.jallera.kit.ui.extensions.storage;

import com.galtefen.vdoc.sdk.document.extensions.BaseStorageResourceExtension;
import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.jallera.kit.utils.QueryManagementUtils;
import com.jallera.kit.utils.RevisionUtils;

public class QueryStorageResourceExtension extends BaseStorageResourceExtension {
    private static final Logger LOG = Logger.getLogger(QueryStorageResourceExtension.class);


    @Override
    public boolean onAfterLoad() {

        SelectorField selector = (SelectorField) getDocument().getAbstractFieldByName("ExternalConnection").getDefaultWidget();
        // Adds "connectionsystemsname" = "database" to the selector's parameters.
        selector.getParameters().put("connectionsystemsname", "database");

        AbstractField queryField = getDocument().getAbstractFieldByName("Query");
        if(queryField != null) {
            queryField.addChangeListener(new ChangeListener() {
                public void onChange(ChangeEvent changeEvent) {
                    // The field is looked up again inside the listener, so it reads the current
                    // value at change time.
                    AbstractField queryField = getDocument().getAbstractFieldByName("Query");
                    String query = (String) queryField.getValue();
                    QueryManagementUtils.initializeColumsTypeMappingComponent(getDocument(), query, "ColumnsType", false);
                }
            });
        }


        AbstractField commandIdField = getDocument().getAbstractFieldByName("CommandID");
        if(commandIdField != null){
            commandIdField.addChangeListener(new ChangeListener() {
                public void onChange(ChangeEvent changeEvent) {
                    AbstractField commandIdField = getDocument().getAbstractFieldByName("CommandID");
                    String commandId = (String) commandIdField.getValue();
                    // Each CommandID change overwrites the document title with the new identifier.
                    getStorageResource().setValue("sys_Title", commandId);
                }
            });
        }

        String resourceUri = Navigator.getNavigator().getCurrentNavigation().getContext().getParameterString("resourceuri");
        if(StringUtils.isNotEmpty(resourceUri)){
            // The identifier is locked, so the new version stays tied to the same command.
            getResourceController().setEditable("CommandID", false);

            // The last version number for the current CommandID is turned into a string, its
            // separator is found, and the next revision part is computed from it.
            Long currentRevision = QueryManagementUtils.getLastVersionNumber((String) getStorageResource().getValue("CommandID"));
            String revisionAsString = String.valueOf(currentRevision);
            String separator = RevisionUtils.extractSeparator(revisionAsString);
            String nextRevisionAsString = RevisionUtils.nextRevisionPart(revisionAsString, separator);

            // The next revision string is parsed back to a Long, so it must be purely numeric
            // here.
            getStorageResource().setValue("Version", Long.valueOf(nextRevisionAsString));
        }

        // This runs after both listeners are registered and builds the mapping from the query as
        // loaded.
        String sqlOrder = (String) getDocument().getAbstractFieldByName("Query").getValue();
        QueryManagementUtils.initializeColumsTypeMappingComponent(getDocument(), sqlOrder, "ColumnsType", true);

        return super.onAfterLoad();
    }
}
