/*
 * Runs as a workflow treatment that, when its active flag is set, writes the current workflow
 * instance to an XML file through ProcessExportConnectorHelper and then adds a localized entry to
 * the instance history. Its settings are read from the treatment definition under the names in
 * ExportXmlTreatmentEditor.FieldsEnum, so that enum and these lookups must stay in step.
 */
package com.jallera.kit.connectors.treatments.export;

import com.galtefen.vdoc.sdk.connectors.BaseTreatmentConnector;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Export resource in XML connector
 *
 */

public class ExportXmlTreatment extends BaseTreatmentConnector {

    /**
     * Class serial id
     */
    private static final long serialVersionUID = 1L;

    /**
     * Logger
     */
    private static final Logger LOG = Logger.getLogger(ExportXmlTreatment.class);

    /**
     * Returns 1 both after a successful export and when export is switched off. A failed export
     * ends in an SDKException carrying the LG_ERROR_EXPORT text instead of a return value.
     */
    @Override
    public int execute(IContext context, IWorkflowInstance workflowInstance, ITaskInstance taskInstance, Element element) {

        //Initialize return value
        int result = 1;

        //  Get InPut Data
        String xmlFolderPath = (String) this.getTreatmentDefinition().getValue(ExportXmlTreatmentEditor.FieldsEnum.fldFolderPath.toString());
        String title = (String) this.getTreatmentDefinition().getValue(ExportXmlTreatmentEditor.FieldsEnum.fldTitle.toString());
        Boolean exportPJ = (Boolean) this.getTreatmentDefinition().getValue(ExportXmlTreatmentEditor.FieldsEnum.fldExportPJ.toString());
        // An unset checkbox reads as null, so each flag defaults to false. An unset active flag
        // therefore skips the whole export and history step.
        exportPJ = exportPJ == null ? Boolean.FALSE : exportPJ;

        Boolean exportData = (Boolean) this.getTreatmentDefinition().getValue(ExportXmlTreatmentEditor.FieldsEnum.fldExportData.toString());
        exportData = exportData == null ? Boolean.FALSE : exportData;

        Boolean exportActive = (Boolean) this.getTreatmentDefinition().getValue(ExportXmlTreatmentEditor.FieldsEnum.fldExportActive.toString());
        exportActive = exportActive == null ? Boolean.FALSE : exportActive;
        if (exportActive) {
            // Title and folder path are passed as configured. The helper replaces the markers in
            // the title and creates the folder when it is missing.
            boolean exportXmlOK = ProcessExportConnectorHelper.exportToXML(this.getWorkflowModule(), workflowInstance, context, title, xmlFolderPath, exportPJ, exportData);
            if (!exportXmlOK) {
                result = 0;
                throw new SDKException(new CtlLocalizedText("LG_ERROR_EXPORT").getText());
            }
            // The loop keeps only the last event returned by the history. The new entry below
            // reuses that event's source.
            final Collection<? extends IResourceHistory.IEvent> cEvent = workflowInstance.getHistory().getEvents();
            IResourceHistory.IEvent event = null;
            for (final IResourceHistory.IEvent iEvent : cEvent) {
                event = iEvent;
            }

            // The system administrator is passed for both user arguments, so the entry is recorded
            // under that account whoever ran the task.
            workflowInstance.getHistory().addEvent("", event.getSource(), this.getDirectoryModule().getSysadmin(), this.getDirectoryModule().getSysadmin(), new CtlLocalizedText("LG_SEND_TO_XML").getText(), "");
        }

        return result;
    }

}
