package com.jallera.kit.connectors.treatments.valuation;

import com.aspose.slides.Presentation;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.connectors.services.valuation.helpers.ValuationSlideHelper;
import com.jallera.kit.connectors.treatments.valuation.base.AsposeTreatmentConnector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Valuation for slides.

 */
public class ValuationSlideTreatment extends AsposeTreatmentConnector {

    /** LOGGER. */
    private static final Logger LOG = Logger.getLogger(ValuationSlideTreatment.class);

    /**
     * Fills the presentation from the workflow instance, then saves it either as PDF or as PPTX under
     * the attachment's output name.
     */
    @Override
    protected void treatment(final IAttachment attachment, final String inputFileName) throws Exception {

        try (InputStream inputStream = attachment.getInputStream()) {

            final Presentation presentation = new Presentation(inputStream);

            ValuationSlideHelper.slideValorization(this.userContext, presentation, this.getWorkflowModule(), this.getWorkflowInstance(), this.getLanguage());
            String outputFileName = null;
            ByteArrayOutputStream bos = null;
            ByteArrayInputStream bis = null;
            // Save the document in a memory stream object and save its content
            final Boolean outputExportPDF = (Boolean) this.getTreatmentDefinition().getValue("outputExportPDF");

            final int saveFormat;
            // A null or false outputExportPDF keeps presentation output as Pptx. The extension of the
            // output name follows the saved format.
            if (outputExportPDF != null && outputExportPDF) {
                saveFormat = com.aspose.slides.SaveFormat.Pdf;
                outputFileName = this.getOutputFileName(attachment, "pdf");
            } else {
                saveFormat = com.aspose.slides.SaveFormat.Pptx;
                outputFileName = this.getOutputFileName(attachment, "pptx");
            }

            bos = new ByteArrayOutputStream();
            // The whole presentation is buffered in memory before saveOutput.
            presentation.save(bos, saveFormat);
            bis = new ByteArrayInputStream(bos.toByteArray());

            this.saveOutput(bis, outputFileName);

        }

    }

    @Override
    protected List<String> getAuthorizedExtensions() {
        // Only these presentation extensions are accepted. The list is rebuilt on every call.
        return CollectionUtils.createList(new String[] { "ppt", "pptx", "odp" });
    }

}
