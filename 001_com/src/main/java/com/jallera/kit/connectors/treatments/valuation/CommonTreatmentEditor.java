package com.jallera.kit.connectors.treatments.valuation;

import com.galtefen.vdoc.sdk.utils.Logger;
import com.jallera.kit.connectors.treatments.valuation.base.AsposeTreatmentConnectorEditor;

/**
 * Editor for the common treatment.

 */
public class CommonTreatmentEditor extends AsposeTreatmentConnectorEditor {

    /**
     * Logger.
     */
    private static final Logger LOG = Logger.getLogger(CommonTreatmentEditor.class);
}
