package com.jallera.kit.connectors.treatments.valuation;

import com.aspose.cells.Workbook;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.connectors.services.valuation.helpers.ValuationCellHelper;
import com.jallera.kit.connectors.treatments.valuation.base.AsposeTreatmentConnector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Valuation for excel.

 */
public class ValuationCellTreatment extends AsposeTreatmentConnector {

    /** LOGGER. */
    private static final Logger LOG = Logger.getLogger(ValuationCellTreatment.class);

    /**
     * Fills the workbook from the workflow instance, then saves it either as PDF or as XLSX,
     * with the output name's extension matching the saved format.
     */
    @Override
    protected void treatment(final IAttachment attachment, final String inputFileName) throws Exception {

        try (InputStream inputStream = attachment.getInputStream()) {

            final Workbook workBook = new Workbook(inputStream);

            ValuationCellHelper.cellValorization(this.userContext, workBook, this.getWorkflowModule(), this.getWorkflowInstance(), this.getLanguage());
            String outputFileName = null;
            ByteArrayOutputStream bos = null;
            ByteArrayInputStream bis = null;

            // Save the document in a memory stream object and save its content
            final Boolean outputExportPDF = (Boolean) this.getTreatmentDefinition().getValue("outputExportPDF");

            final int saveFormat;
            // A null or false outputExportPDF keeps spreadsheet output. The extension of the
            // output name follows the saved format.
            if (outputExportPDF != null && outputExportPDF) {
                // PDF
                saveFormat = 13;
                outputFileName = this.getOutputFileName(attachment, "pdf");
            } else {
                // XLSX
                saveFormat = 6;
                outputFileName = this.getOutputFileName(attachment, "xlsx");

            }

            bos = new ByteArrayOutputStream();
            // The whole workbook is buffered in memory before saveOutput.
            workBook.save(bos, saveFormat);
            bis = new ByteArrayInputStream(bos.toByteArray());

            this.saveOutput(bis, outputFileName);

        }

    }

    @Override
    protected List<String> getAuthorizedExtensions() {
        // Only these spreadsheet extensions are accepted. The list is rebuilt on every call.
        return CollectionUtils.createList(new String[] { "xls", "xlsx", "ods" });
    }

}
