/*
 * Shows the acceptAllRevisions and clearComments options only while outputExportPDF is checked,
 * since the helper applies them only to PDF output. A change listener and one call at load time
 * keep the visibility in step with the checkbox.
 */
package com.jallera.kit.connectors.services.valuation;

import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.document.AbstractField;

/**
 * Word valorization service connector editor.
 */
public class WordValorizationServiceConnectorEditor extends CommonServiceEditor {

  @Override
  public boolean onAfterLoad() {
    AbstractField outputExportPDFField = getDocument().getAbstractFieldByName("outputExportPDF");
    if (outputExportPDFField != null) {
      outputExportPDFField.addChangeListener(new ChangeListener() {
        public void onChange(ChangeEvent event) {
          togglePDFOptions();
        }
      });
    }
    togglePDFOptions();
    return super.onAfterLoad();
  }

  private void togglePDFOptions() {
    Boolean outputExportPDF = (Boolean) getResource().getValue("outputExportPDF");
    // An unset value counts as false, so both options start hidden.
    if (outputExportPDF == null) {
      outputExportPDF = false;
    }
    getSheet().getCurrentSection().getEntryByName("acceptAllRevisions").setHidden(!outputExportPDF);
    getSheet().getCurrentSection().getEntryByName("clearComments").setHidden(!outputExportPDF);
  }

}
