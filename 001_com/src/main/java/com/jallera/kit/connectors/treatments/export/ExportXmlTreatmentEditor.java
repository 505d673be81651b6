package com.jallera.kit.connectors.treatments.export;

import com.galtefen.vdoc.sdk.connectors.BaseTreatmentConnectorEditor;
import com.galtefen.vdoc.sdk.utils.Logger;

/*
 * 
 * Editor class to the Export XML Connector treatment.
 * 
  */
public class ExportXmlTreatmentEditor extends BaseTreatmentConnectorEditor {

    /**
     * serial UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * LOGGER
     */
    private static final Logger LOG = Logger.getLogger(ExportXmlTreatmentEditor.class);

    /**
     * Enumeration containing the name of the different fields on the editor.
     * 
     */
    public enum FieldsEnum {
        /**
         * The constant names, through toString(), are the keys read from the treatment definition.
         * Renaming a constant changes the key that is read.
         */
        fldTitle, fldFolderPath, fldExportPJ, fldAction, fldExportData, fldExportActive
    }

}
