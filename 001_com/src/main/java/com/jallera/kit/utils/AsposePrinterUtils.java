package com.jallera.kit.utils;

import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.NodeCollection;
import com.aspose.words.NodeType;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.storage.tool.GuidGenerator;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.StreamUtils;
import com.jallera.kit.aspose.utils.ValuationAdvancedHelper;
import com.jallera.kit.connectors.services.valuation.helpers.ValuationHelper;
import com.jallera.kit.structs.PrintModelLink;
import com.jallera.kit.utils.storage.PrintModelLinkTableUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

/**
 * Builds PDF output from the print model linked to a resource and can also store that PDF in an
 * attachment field of the resource.
 */
public class AsposePrinterUtils {

	private static final Logger LOG = Logger.getLogger(AsposePrinterUtils.class);

	/**
	 * Creates a print model from iResource an PrintLanguage if it exists. Use this function to automatically
	 * valorisate Microsoft Word Templates
	 * @param context user context
	 * @param resource
	 * @param language Overrides the language used in format service when processing print model
	 * @return A printable version of the resource
	 */
	public static File createPrintFile(IContext context, IResource resource, String language) {
		// Returns null when the resource has no print model for the language, or when the model
		// has no attachment. Any failure is rethrown wrapped in SDKException.
		ByteArrayInputStream bais = null;
		IWorkflowModule workflowModule = null;
		ByteArrayOutputStream bos = null;
		File file = null;
		try {
			workflowModule = Modules.getWorkflowModule();
			bos = new ByteArrayOutputStream();
			PrintModelLink printModel = PrintModelLinkTableUtils.getPrintModelLinkResource(resource, language);

			if (printModel != null) {
				IAttachment modelAttachment = printModel.getModel();
				if (modelAttachment != null) {

					final String replaceExtension = "pdf";
					String outputFileName = getOutputFileName(context, resource, language, modelAttachment.getName(), printModel.getFileName(),
							replaceExtension);

					// Aspose print
					convertDocument(context, resource, language, bos);

					// convertDocument looks the print model up again with the same resource and
					// language, and writes the PDF into bos.
					String targetField = printModel.getTargetFieldName();
					bais = new ByteArrayInputStream(bos.toByteArray());
					if (StringUtils.isNotEmpty(targetField)) {
						// Clearing the field first makes the new PDF its only attachment, so the
						// first attachment read back below is the one just added.
						resource.setValue(targetField, null);
						workflowModule.addAttachment(resource, targetField, outputFileName, bais);

						StreamUtils.CloseSafe(bais);

						Collection<IAttachment> attachments = CollectionUtils.cast(resource.getValue(targetField), IAttachment.class);
						// Fails when the target field holds no attachment after the add, which
						// means the configured field name cannot take attachments.
						if (!CollectionUtils.isNotEmpty(attachments)) {
							throw new SDKException("Error : invalid attachment fieldName : " + targetField + ". Modify printModelLink "
									+ printModel.getReference());
						}
						IAttachment attachment = attachments.iterator().next();

						// The returned file then holds the content as stored in the field rather
						// than the in-memory bytes.
						bais = new ByteArrayInputStream(attachment.getContent());
					}
					OutputStream output = null;
					String fileGuid = (String) GuidGenerator.generate();
					// A fresh GUID name in the upload directory keeps concurrent calls from
					// writing to the same file.
					file = new File(Constants.UPLOAD_DIR + File.separator + fileGuid);

					output = new FileOutputStream(file);

					try {
						StreamUtils.Copy(bais, output);
					} finally {
						StreamUtils.CloseSafe(output);
						StreamUtils.CloseSafe(bais);
					}
				}
			}
		} catch (Exception e) {
			throw new SDKException(e);
		} finally {
			Modules.releaseModule(workflowModule);
			StreamUtils.CloseSafe(bais);
			StreamUtils.CloseSafe(bos);
		}
		return file;
	}

	/**
	 * Converts documents to PDF. Replaces all book marks by the resource fields values using Aspose components. The Aspose's
	 * attachment name is defined in Javadoc of @see AsposePrinterUtils::getOutputFileName
	 * @param context
	 * @param resource
	 * @param language Overrides the language used in format service when processing print model
	 * @see AsposePrinterUtils#getOutputFileName
	 */
	public static void convertDocument(IContext context, IResource resource, String language, OutputStream outputStream) {
		// Writes nothing when no print model or model attachment exists. The caller owns
		// outputStream; it is written here but not closed.
		InputStream inputStream = null;
		IWorkflowModule workflowModule = null;
		try {
			workflowModule = Modules.getWorkflowModule();
			PrintModelLink printModel = PrintModelLinkTableUtils.getPrintModelLinkResource(resource, language);
			if (printModel != null) {
				IAttachment modelAttachment = printModel.getModel();
				if (modelAttachment != null) {
					try {
						// A missing license is only logged. Conversion still runs and the output
						// is watermarked.
						AsposeUtils.initialize(Constants.DEFAULT_STORAGE + "/custom/configuration/");
					} catch (Exception e) {
						LOG.error("Aspose Licence not found! Document will be wartermarked.");
					}
					inputStream = modelAttachment.getInputStream();

					Document doc = new Document(inputStream);
					// Delete All doc Comments:
					NodeCollection comments = doc.getChildNodes(NodeType.COMMENT, true);
					// Removing the comments keeps them out of the saved PDF.
					comments.clear();

					DocumentBuilder builder = new DocumentBuilder(doc);

					// Any other valorization type saves the model unchanged, apart from the
					// removed comments.
					if (StringUtils.equals("mailmerge", printModel.getValorizationType())) {
						ValuationHelper.mailMergeValorization(context, doc, builder, resource, language);
					} else if (StringUtils.equals("bookmarks", printModel.getValorizationType())) {
						ValuationHelper.bookmarkValorization(context, doc, builder, workflowModule, resource, language);
					} else if (StringUtils.equals("advanced", printModel.getValorizationType())) {
						ValuationAdvancedHelper.bookmarkValorisation(context, doc, builder, resource, language);
					}

					// PDF
					int saveFormat = 40;
					doc.save(outputStream, saveFormat);
				}
			}
		} catch (Exception e) {
			throw new SDKException(e);
		} finally {
			Modules.releaseModule(workflowModule);
			StreamUtils.CloseSafe(inputStream);
		}
	}

	/**
	 * If aspose versions requires an output attachment, output name must be computed.
	 * <br/>
	 * If attachment name not set in XML config :
	 * <ul>
	 * 	<li> Then the model's attachment name in will be used </li>
	 * 	<li> Otherwise the attachment name will be evaluated as an expression on the resource.  </li>
	 * </ul>
	 *
	 * @return the file name
	 * @param language
	 */
	public static String getOutputFileName(IContext context,
										   IResource resource,
										   String language,
										   String modelAttachmentName,
										   String outputFileName,
										   String replaceExtension) {
		// Compute output attachment name
		if (StringUtils.isEmpty(outputFileName)) {
			// Example: an empty configured name with model "contract.docx" and extension "pdf"
			// gives "contract.pdf". A name without a dot, such as "contract", also gives
			// "contract.pdf".
			outputFileName = modelAttachmentName;
		} else {
			// A configured name is an expression, evaluated against the resource in the given
			// language.
			outputFileName = ExpressionUtils.evaluate(outputFileName, context, resource, language);
		}
		if (StringUtils.isNotEmpty(replaceExtension)) {
			if (outputFileName.contains(".")) {
				outputFileName = outputFileName.substring(0, outputFileName.lastIndexOf(".")) + "."
						+ replaceExtension;
			} else {
				outputFileName = outputFileName + "." + replaceExtension;
			}
		}
		return outputFileName;
	}

}
