/*
 * Shows the accept-all-revisions and clear-comments entries of the treatment editor only while PDF
 * export is selected, which matches the treatment applying those options only when saving as PDF.
 * The toggle runs once when the form loads and again on every change of the export field.
 */
package com.jallera.kit.connectors.treatments.valuation;

import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.jallera.kit.connectors.treatments.valuation.base.AsposeTreatmentConnectorEditor;

/**
 * Valuation's treatment editor (Extends {@link CommonTreatmentEditor})
 *
 */
public class WordValorizationTreamentEditor extends CommonTreatmentEditor {

	@Override
	public boolean onAfterLoad() {

		final AbstractField outputExportPDFField = (AbstractField) getDocument()
				.getAbstractFieldByName(AsposeTreatmentConnectorEditor.FLD_OUTPUT_EXPORT_PDF);
		// The export field may be absent from the form; the initial toggle below still runs
		// because it reads the value from the resource.
		if (outputExportPDFField != null) {
			outputExportPDFField.addChangeListener(new ChangeListener() {

				@Override
				public void onChange(ChangeEvent event) {
					togglePDFOptions();
				}
			});
		}
		togglePDFOptions();

		return super.onAfterLoad();
	}

	private void togglePDFOptions() {
		Boolean outputExportPDF = (Boolean) getResource()
				.getValue(AsposeTreatmentConnectorEditor.FLD_OUTPUT_EXPORT_PDF);
		// An unset checkbox counts as false, so both entries start hidden.
		if (outputExportPDF == null) {
			outputExportPDF = false;
		}
		getSheet().getCurrentSection().getEntryByName(AsposeTreatmentConnectorEditor.ACCEPT_ALL_REVISIONS_FIELD)
				.setHidden(!outputExportPDF);
		getSheet().getCurrentSection().getEntryByName(AsposeTreatmentConnectorEditor.CLEAR_COMMENTS_FIELD)
				.setHidden(!outputExportPDF);
	}
}
