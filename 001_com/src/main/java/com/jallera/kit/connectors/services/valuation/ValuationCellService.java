/*
 * Fills a spreadsheet attachment through ValuationCellHelper.cellValorization and saves the result
 * either as PDF or as XLSX, depending on the outputExportPDF flag of the service definition, then
 * passes the bytes to saveOutput.
 */
package com.jallera.kit.connectors.services.valuation;

import com.aspose.cells.Workbook;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.connectors.services.valuation.base.AsposeServiceConnector;
import com.jallera.kit.connectors.services.valuation.helpers.ValuationCellHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Treatment of valorization
 */
public class ValuationCellService extends AsposeServiceConnector {
    protected static final String FLD_VALORIZATION_TYPE = "valorizationType";
    private static final long   serialVersionUID        = -7451365452360147117L;

    @Override
    protected void treatment(final IAttachment attachment, final String inputFileName) throws Exception {
        // The attachment stream stays open for the whole treatment, including the save.
        try (InputStream inputStream = attachment.getInputStream()) {

            Workbook workBook = new Workbook(inputStream);
            ValuationCellHelper.cellValorization(userContext, workBook, getWorkflowModule(), getResource(), getLanguage());

            String outputFileName = null;
            ByteArrayOutputStream bos = null;
            ByteArrayInputStream bis = null;

            // Both null and false give XLSX: an unset flag produces a ".xlsx" output name and
            // format.
            Boolean outputExportPDF = (Boolean) getServiceDefinition().getValue("outputExportPDF");
            int saveFormat;
            if (outputExportPDF != null && outputExportPDF) {
                saveFormat = com.aspose.cells.FileFormatType.PDF;
                outputFileName = getOutputFileName(attachment, "pdf");
            } else {
                saveFormat = com.aspose.cells.FileFormatType.XLSX;
                outputFileName = getOutputFileName(attachment, "xlsx");
            }

            bos = new ByteArrayOutputStream();
            // The workbook is saved into memory first, because saveOutput takes an input stream.
            workBook.save(bos, saveFormat);
            bis = new ByteArrayInputStream(bos.toByteArray());

            saveOutput(bis, outputFileName);
        }
    }

    @Override
    protected List<String> getAuthorizedExtensions() {
        // A new list is built on each call.
        return CollectionUtils.createList("xls", "xlsx", "ods");
    }

}
