/*
 * Renders the print model linked to a resource and language into a PDF and saves it as a file
 * named by a generated GUID in the upload directory. createPrintFile names the output through
 * getOutputFileName and has convertDocument render into an in-memory buffer. When the model names
 * a target field, it stores the PDF there as an attachment and writes out the content read back
 * from that field. convertDocument looks up the model again, removes Word comments, fills values
 * by the model's valorization type and saves as PDF. Both methods take the workflow module and
 * release it in their finally blocks.
 */
package com.jallera.kit.utils;

import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.NodeCollection;
import com.aspose.words.NodeType;
import com.aspose.words.SaveFormat;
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
 * The Class AsposePrinterUtils.
 */
public class AsposePrinterUtils {
	
	/** The Constant LOG. */
	private static final Logger LOG = Logger.getLogger(AsposePrinterUtils.class);

	/**
	 * Creates the print file.
	 *
	 * @param context the context
	 * @param resource the resource
	 * @param language the language
	 * @return the file
	 */
	public static File createPrintFile(final IContext context, final IResource resource, final String language) {
		// These start as null so the finally block can close whatever was opened; the method
		// returns null when no print model or model attachment is found.
		ByteArrayInputStream bais = null;
		IWorkflowModule workflowModule = null;
		ByteArrayOutputStream bos = null;
		File file = null;
		try {
			workflowModule = Modules.getWorkflowModule();
			bos = new ByteArrayOutputStream();
			final PrintModelLink printModel = PrintModelLinkTableUtils.getPrintModelLinkResource(resource, language);
			if (printModel != null) {
				final IAttachment modelAttachment = printModel.getModel();
				if (modelAttachment != null) {
					final String replaceExtension = "pdf";
					final String outputFileName = getOutputFileName(context, resource, language, modelAttachment.getName(), printModel.getFileName(), replaceExtension);
					// convertDocument resolves the same print model a second time on its own; the
					// rendered PDF bytes end up in bos.
					convertDocument(context, resource, language, bos);
					final String targetField = printModel.getTargetFieldName();
					bais = new ByteArrayInputStream(bos.toByteArray());
					if (StringUtils.isNotEmpty(targetField)) {
						// The field is set to null before the PDF is added, and the file content
						// is then taken from the first attachment the field holds, not directly
						// from bos.
						resource.setValue(targetField, null);
						workflowModule.addAttachment(resource, targetField, outputFileName, bais);
						StreamUtils.CloseSafe(bais);
						final Collection<IAttachment> attachments = CollectionUtils.cast(resource.getValue(targetField), IAttachment.class);
						// An empty field right after adding means the field name does not hold
						// attachments, so the error names the print model reference to correct.
						if (!CollectionUtils.isNotEmpty(attachments)) {
							throw new SDKException("Error : invalid attachment fieldName : " + targetField + ". Modify printModelLink " + printModel.getReference());
						}
						final IAttachment firstAttachment = attachments.iterator().next();
						// Without a target field, bais still holds the freshly rendered bytes, so
						// either way the copy below reads the PDF.
						bais = new ByteArrayInputStream(firstAttachment.getContent());
					}
					OutputStream output = null;
					final String fileGuid = (String) GuidGenerator.generate();
					// The disk file takes a GUID name, not outputFileName, which is used only as
					// the attachment name.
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
		} catch (final Exception e) {
			// Any failure, including the SDKException thrown above, is rethrown wrapped in a new
			// SDKException.
			throw new SDKException(e);
		} finally {
			Modules.releaseModule(workflowModule);
			StreamUtils.CloseSafe(bais);
			StreamUtils.CloseSafe(bos);
		}
		return file;
	}

	/**
	 * Convert document.
	 *
	 * @param context the context
	 * @param resource the resource
	 * @param language the language
	 * @param outputStream the output stream
	 */
	public static void convertDocument(final IContext context, final IResource resource, final String language, final OutputStream outputStream) {
		InputStream inputStream = null;
		IWorkflowModule workflowModule = null;
		try {
			workflowModule = Modules.getWorkflowModule();
			final PrintModelLink printModel = PrintModelLinkTableUtils.getPrintModelLinkResource(resource, language);
			if (printModel != null) {
				final IAttachment modelAttachment = printModel.getModel();
				if (modelAttachment != null) {
					try {
						// A missing or unreadable license is only logged; conversion still goes
						// ahead, per the log message with a watermark.
						AsposeUtils.initialize(Constants.DEFAULT_STORAGE + "/custom/configuration/");
					} catch (final Exception e) {
						LOG.error("Aspose Licence not found! Document will be wartermarked.");
					}
					inputStream = modelAttachment.getInputStream();
					final Document doc = new Document(inputStream);
					// Comments are cleared so template annotations do not appear in the PDF.
					final NodeCollection comments = doc.getChildNodes(NodeType.COMMENT, true);
					comments.clear();
					final DocumentBuilder builder = new DocumentBuilder(doc);
					// Any other valorization type, null included, saves the template without
					// filling any values.
					if (StringUtils.equals("mailmerge", printModel.getValorizationType())) {
						ValuationHelper.mailMergeValorization(context, doc, builder, resource, language);
					} else if (StringUtils.equals("bookmarks", printModel.getValorizationType())) {
						ValuationHelper.bookmarkValorization(context, doc, builder, workflowModule, resource, language);
					} else if (StringUtils.equals("advanced", printModel.getValorizationType())) {
						ValuationAdvancedHelper.bookmarkValorisation(context, doc, builder, resource, language);
					}
					final int saveFormat = SaveFormat.PDF;
					// The caller's stream is written to but not closed here; the caller keeps
					// ownership of it.
					doc.save(outputStream, saveFormat);
				}
			}
		} catch (final Exception e) {
			throw new SDKException(e);
		} finally {
			Modules.releaseModule(workflowModule);
			StreamUtils.CloseSafe(inputStream);
		}
	}

	/**
	 * Gets the output file name.
	 *
	 * @param context           the context
	 * @param resource          the resource
	 * @param language          the language
	 * @param modelAttachmentName the model attachment name
	 * @param outputFileName    the output file name
	 * @param replaceExtension  the replace extension
	 * @return the output file name
	 */
	public static String getOutputFileName(final IContext context, final IResource resource, final String language, final String modelAttachmentName, String outputFileName, final String replaceExtension) {
		// An empty configured name falls back to the model attachment's name; otherwise the name
		// is an expression evaluated against the resource.
		if (StringUtils.isEmpty(outputFileName)) {
			outputFileName = modelAttachmentName;
		} else {
			outputFileName = ExpressionUtils.evaluate(outputFileName, context, resource, language);
		}
		if (StringUtils.isNotEmpty(replaceExtension)) {
			// Only the text after the last dot is replaced, e.g. "a.b.docx" with "pdf" gives
			// "a.b.pdf", and "report" gives "report.pdf".
			if (outputFileName.contains(".")) {
				outputFileName = outputFileName.substring(0, outputFileName.lastIndexOf(".")) + "."+replaceExtension;
			} else {
				outputFileName += "."+replaceExtension;
			}
		}
		return outputFileName;
	}

}
