/*
 * Fills presentation slides from the workflow resource, as the slide counterpart of the Word
 * valorization. For each input attachment, treatment fills a presentation through
 * ValuationSlideHelper, saves it as PDF or PPTX, and hands the bytes to the inherited saveOutput.
 */
package com.jallera.kit.connectors.services.valuation;

import com.aspose.slides.Presentation;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.connectors.services.valuation.base.AsposeServiceConnector;
import com.jallera.kit.connectors.services.valuation.helpers.ValuationSlideHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

public class ValuationSlideService extends AsposeServiceConnector {
	protected static final String FLD_VALORIZATION_TYPE = "valorizationType";

	private static final long serialVersionUID = -7451365452360147117L;

	@Override
	protected void treatment(IAttachment attachment, String inputFileName) throws Exception {

		// The presentation is disposed in the finally block even if filling or saving fails. The
		// extension is always replaced, so a .ppt or .odp input is stored as .pptx unless PDF
		// export is on.
		try (InputStream inputStream = attachment.getInputStream();) {

			Presentation presentation = new Presentation(inputStream);
			try {
			ValuationSlideHelper.slideValorization(this.userContext, presentation, this.getWorkflowModule(),
					this.getResource(), this.getLanguage());

			String outputFileName = null;
			ByteArrayOutputStream bos = null;
			ByteArrayInputStream bis = null;
			int saveFormat;

			Boolean outputExportPDF = (Boolean) getServiceDefinition()
					.getValue("outputExportPDF");
			if (outputExportPDF != null && outputExportPDF.booleanValue()) {
				// 1: PDF
				saveFormat = 1;
				outputFileName = getOutputFileName(attachment, "pdf");
			} else {
				// 3: PPTX
				saveFormat = 3;
				outputFileName = getOutputFileName(attachment, "pptx");
			}
			bos = new ByteArrayOutputStream();
			presentation.save(bos, saveFormat);
			bis = new ByteArrayInputStream(bos.toByteArray());
			saveOutput(bis, outputFileName);
			} finally {
				presentation.dispose();
			}
		}
	}

	@Override
	protected List<String> getAuthorizedExtensions() {
		// Slide formats accepted as input, in place of the Word extensions.
		return CollectionUtils.createList(new String[] { "ppt", "pptx", "odp" });

	}
}
