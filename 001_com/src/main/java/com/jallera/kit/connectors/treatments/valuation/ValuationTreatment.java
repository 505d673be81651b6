/*
 * Fills a Word or ODT template attached to a workflow and saves the result through the base
 * connector. For each input attachment the base class calls treatment, which loads the document
 * with Aspose and fills it by bookmarks or by mail merge according to the definition's
 * valorizationType. It then saves the document either as PDF or in its original format and hands
 * the bytes to saveOutput. Revision acceptance and comment removal run only on the PDF path, and
 * each is still gated by its own definition flag.
 */
package com.jallera.kit.connectors.treatments.valuation;

import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.connectors.services.valuation.helpers.ValuationHelper;
import com.jallera.kit.connectors.treatments.valuation.base.AsposeTreatmentConnector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Main valuation's treatment class
 *
 */
public class ValuationTreatment extends AsposeTreatmentConnector {

	protected static final String FLD_VALORIZATION_TYPE = "valorizationType";
	protected static final String BOOKMARK_SEPARATOR = "__";
	protected static final String BOOKMARK_TEMP_NAME = "bookmark_temp";

	private static final Logger LOG = Logger.getLogger(ValuationTreatment.class);

	@Override
	protected void treatment(IAttachment input, String inputFileName) throws Exception {

		// ==== Get input stream and load Aspose document
		try (InputStream inputStream = input.getInputStream()) {
			final Document doc = new Document(inputStream);
			final DocumentBuilder builder = new DocumentBuilder(doc);

			// ==== Get fields
			final String valorizationType = (String) getTreatmentDefinition().getValue(FLD_VALORIZATION_TYPE);
			final String language = ValuationHelper.extractFileLanguage(getWorkflowModule(), getWorkflowInstance(),
					getTreatmentDefinition().getValue("fileLanguage"));

			// ==== Do one treatment or another based on the valorization type
			switch (valorizationType != null ? valorizationType : "") {
			case "bookmarks":
				ValuationHelper.bookmarkValorization(userContext, doc, builder, getWorkflowModule(),
						getWorkflowInstance(), language);
				break;

			case "mailmerge":
				ValuationHelper.mailMergeValorization(userContext, doc, builder, getWorkflowInstance(), language);
				break;

			default:
				break;
			}

			int saveFormat;
			String outputFileName = null;
			ByteArrayOutputStream bos = null;
			ByteArrayInputStream bis = null;

			// ==== Save the document in the appropriate format
			final Boolean outputExportPDF = (Boolean) getTreatmentDefinition().getValue("outputExportPDF");
			// Only Boolean.TRUE selects PDF, so a missing flag saves in the load format. For
			// example, input "offer.docx" with PDF export gives "offer.pdf", and a custom output
			// name from the definition also gets its extension replaced.
			if (outputExportPDF != null && outputExportPDF) {
				saveFormat = com.aspose.words.SaveFormat.PDF;
				outputFileName = getOutputFileName(input, "pdf");
			} else {
				saveFormat = doc.getOriginalLoadFormat();
				outputFileName = getOutputFileName(input);
			}

			if (saveFormat == com.aspose.words.SaveFormat.PDF) {
				acceptAllRevisions(doc);
				clearComments(doc);
			}

			bos = new ByteArrayOutputStream();
			doc.save(bos, saveFormat);
			bis = new ByteArrayInputStream(bos.toByteArray());
			saveOutput(bis, outputFileName);
		}
	}

	@Override
	protected List<String> getAuthorizedExtensions() {
		return CollectionUtils.createList("doc", "docx", "odt");
	}
}
