package com.jallera.kit.utils;

import com.aspose.pdf.Document;
import com.aspose.pdf.FontRepository;
import com.aspose.pdf.TextStamp;
import com.aspose.pdf.TextState;
import com.aspose.pdf.exceptions.PdfException;
import com.aspose.pdf.facades.FormattedText;
import com.aspose.pdf.facades.PdfFileEditor;
import com.aspose.pdf.facades.PdfFileStamp;
import com.aspose.pdf.facades.Stamp;
import com.aspose.words.Bookmark;
import com.aspose.words.BookmarkCollection;
import com.aspose.words.ControlChar;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.License;
import com.aspose.words.NodeCollection;
import com.aspose.words.NodeType;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.localization.interfaces.IFormatService;
import com.galtefen.vdp.localization.structures.DefaultFormatService;
import com.galtefen.vdp.tools.ConverterService;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.StreamUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;

import javax.imageio.ImageIO;

/**
 * Static helpers around the Aspose Words, Cells, PDF and Slides libraries: licensing, PDF stamping
 * and concatenation, Word to PDF conversion and bookmark filling.
 */
public class AsposeUtils {

	private static final String ASPOSE_LICENSE = "Aspose.Total.Java.lic";

	/**
	 * Applique la licence Aspose avant la transformation de fichier
	 * @param path
	 * @throws Exception
	 */
	public static void initialize(String path) throws Exception {

		// Word Licence
		License wordLicense = new License();
		// path is concatenated directly, so it must end with a separator. The same license file is
		// applied to all four libraries, and a failure stops at the first library that rejects it.
		wordLicense.setLicense(path + ASPOSE_LICENSE);

		// Cells Licence
		com.aspose.cells.License cellsLicense = new com.aspose.cells.License();
		cellsLicense.setLicense(path + ASPOSE_LICENSE);

		// PDF Licence
		com.aspose.pdf.License pdfLicense = new com.aspose.pdf.License();
		pdfLicense.setLicense(path + ASPOSE_LICENSE);

		// Slides Licence
		com.aspose.slides.License slideLicense = new com.aspose.slides.License();
		slideLicense.setLicense(path + ASPOSE_LICENSE);
	}

	/**
	 * Add Text to the PDF at defined position
	 *
	 * @param pageNumber
	 * @param inputStream
	 * @param outputStream
	 * @param text
	 * @param color
	 * @param textFont
	 * @param textSize
	 * @param originX
	 * @param originY
	 * @param rotation
	 * @param opacity
	 * @throws IOException
	 * @throws PdfException
	 */
	public static void addText(int pageNumber, InputStream inputStream, OutputStream outputStream, String text, Color color, String textFont,
			float textSize, float originX, float originY, float rotation, float opacity) throws IOException, PdfException {

		// The PDF is fully loaded, stamped on the given page only, then saved to outputStream.
		// Neither stream is closed here.
		Document pdfDocument = new Document(inputStream);
		TextStamp textStamp = newText(text, color, textFont, textSize, originX, originY, rotation, opacity);
		pdfDocument.getPages().get_Item(pageNumber).addStamp((textStamp));
		pdfDocument.save(outputStream);
	}

	/**
	 * Creates {@link TextStamp}
	 *
	 * @param text
	 * @param color
	 * @param textFont
	 * @param textSize
	 * @param originX
	 * @param originY
	 * @param rotation
	 * @param opacity
	 * @return
	 */
	public static TextStamp newText(String text, Color color, String textFont, float textSize, float originX, float originY, float rotation,
			float opacity) {
		TextStamp textStamp = new TextStamp(text);
		// This is not a background stamp, so the text is drawn over the page content.
		textStamp.setBackground(false);
		textStamp.setXIndent(originX);
		textStamp.setYIndent(originY);
		TextState textState = textStamp.getTextState();
		new FontRepository();
		textState.setFont(FontRepository.findFont(textFont));
		textStamp.getTextState().setFontSize(textSize);
		textStamp.setOpacity(opacity);

		textStamp.setRotateAngle(rotation);
		// The java.awt color is converted to an Aspose PDF color; the text gets no other color.
		textStamp.getTextState().setForegroundColor(com.aspose.pdf.Color.fromRgb(color));
		return textStamp;
	}

	/**
	 * Add a set of {@link TextStamp}
	 * @param pageNumber
	 * @param inputStream
	 * @param outputStream
	 * @param textStamps
	 */
	public static void addTexts(int pageNumber, InputStream inputStream, OutputStream outputStream, Collection<TextStamp> textStamps) {
		// Every stamp goes on the same page. An empty collection just re-saves the document.
		// Streams stay open for the caller.
		Document pdfDocument = new Document(inputStream);
		for (TextStamp textStamp : textStamps) {
			pdfDocument.getPages().get_Item(pageNumber).addStamp((textStamp));
		}
		pdfDocument.save(outputStream);
	}

	/**
	 * Ajoute un texte en tampon au PDF fourni
	 *
	 * @param inputFileName
	 * @param outputFileName
	 * @param text
	 * @param color
	 * @param textFont
	 * @param textEncoding
	 * @param textSize
	 * @param originX
	 * @param originY
	 * @param rotation
	 * @param opacity
	 * @throws IOException
	 * @throws PdfException
	 */
	public static void addTextStamp(String inputFileName, String outputFileName, String text, Color color, String textFont, String textEncoding,
			float textSize, float originX, float originY, float rotation, float opacity) throws IOException, PdfException {

		Stamp stamp = new Stamp();
		newTextStamp(text, color, textFont, textEncoding, textSize, originX, originY, rotation, opacity, stamp);

		// Reads inputFileName and writes the stamped result to outputFileName.
		PdfFileStamp fileStamp = new PdfFileStamp(inputFileName, outputFileName);
		fileStamp.addStamp(stamp);

		// The output is only complete once close() has run.
		fileStamp.close();
	}

	/**
	 * Ajoute l'image fournie au PDF en parametre
	 *
	 * @param inputFileName
	 * @param outputFileName
	 * @param imageFileName
	 * @param imageWidth
	 * @param imageHeight
	 * @param originX
	 * @param originY
	 * @param rotation
	 * @param opacity
	 * @throws IOException
	 * @throws PdfException
	 */
	public static void addImageStamp(String inputFileName, String outputFileName, String imageFileName, float imageWidth, float imageHeight,
			float originX, float originY, float rotation, float opacity) throws IOException, PdfException {

		// Ajoute l'image
		Stamp stamp = newImageStamp(imageFileName, imageWidth, imageHeight, originX, originY, rotation, opacity);
		PdfFileStamp fileStamp = new PdfFileStamp(inputFileName, outputFileName);
		fileStamp.addStamp(stamp);
		fileStamp.close();
	}

	/**
	 * Ajoute l'image du flux fourni au PDF du flux d'entree
	 *
	 * @param inputStream
	 * @param outputStream
	 * @param imageInputStream
	 * @param imageWidth
	 * @param imageHeight
	 * @param originX
	 * @param originY
	 * @param rotation
	 * @param opacity
	 * @throws IOException
	 * @throws PdfException
	 */
	public static void addImageStamp(InputStream inputStream, OutputStream outputStream, InputStream imageInputStream, float imageWidth,
			float imageHeight, float originX, float originY, float rotation, float opacity) throws IOException, PdfException {
		// Stream variant of the same stamping as the file-name overloads; the caller closes all
		// three streams.
		PdfFileStamp fileStamp = new PdfFileStamp(inputStream, outputStream);
		Stamp stamp = newImageStamp(imageInputStream, imageWidth, imageHeight, originX, originY, rotation, opacity);
		fileStamp.addStamp(stamp);
		fileStamp.close();
	}

	/**
	 * Ajoute l'image du fichier fourni au PDF du flux d'entree
	 *
	 * @param inputStream
	 * @param outputStream
	 * @param imageFileName
	 * @param imageWidth
	 * @param imageHeight
	 * @param originX
	 * @param originY
	 * @param rotation
	 * @param opacity
	 * @throws IOException
	 * @throws PdfException
	 */
	public static void addImageStamp(InputStream inputStream, OutputStream outputStream, String imageFileName, float imageWidth, float imageHeight,
			float originX, float originY, float rotation, float opacity) throws IOException, PdfException {

		// Ajoute l'image
		PdfFileStamp fileStamp = new PdfFileStamp(inputStream, outputStream);
		Stamp stamp = newImageStamp(imageFileName, imageWidth, imageHeight, originX, originY, rotation, opacity);
		fileStamp.addStamp(stamp);
		fileStamp.close();
	}

	/**
	 * Creates {@link Stamp} containing text
	 * @param text
	 * @param color
	 * @param textFont
	 * @param textEncoding
	 * @param textSize
	 * @param originX
	 * @param originY
	 * @param rotation
	 * @param opacity
	 * @param stamp
	 * @throws IOException
	 * @throws PdfException
	 */
	private static void newTextStamp(String text, Color color, String textFont, String textEncoding, float textSize, float originX, float originY,
			float rotation, float opacity, Stamp stamp) throws IOException, PdfException {

		int textEncodingAsInt;
		try {
			// textEncoding must parse as an integer. Otherwise an IllegalArgumentException is
			// thrown.
			textEncodingAsInt = Integer.parseInt(textEncoding);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid text encoding: " + textEncoding, e);
		}
		stamp.bindLogo(new FormattedText(text, color, textFont, textEncodingAsInt, false, textSize));
		setCommonAttributes(stamp, originX, originY, rotation, opacity);
	}

	/**
	 * Creates {@link Stamp} containing images
	 * @param imageFileName path to image
	 * @param imageWidth in points
	 * @param imageHeight in points
	 * @param originX
	 * @param originY
	 * @param rotation
	 * @param opacity
	 * @return
	 * @throws FileNotFoundException
	 */
	private static Stamp newImageStamp(String imageFileName, float imageWidth, float imageHeight, float originX, float originY, float rotation,
			float opacity) throws FileNotFoundException {
		Stamp stamp = new Stamp();
		stamp.bindImage(imageFileName);
		stamp.setImageSize(imageWidth, imageHeight);
		setCommonAttributes(stamp, originX, originY, rotation, opacity);
		return stamp;
	}

	/**
	 * Creates {@link Stamp} containing images
	 * @param imageInputStream
	 * @param imageWidth in points
	 * @param imageHeight in points
	 * @param originX
	 * @param originY
	 * @param rotation
	 * @param opacity
	 * @return
	 * @throws FileNotFoundException
	 */
	private static Stamp newImageStamp(InputStream imageInputStream, float imageWidth, float imageHeight, float originX, float originY, float rotation,
			float opacity) throws FileNotFoundException {
		Stamp stamp = new Stamp();
		stamp.bindImage(imageInputStream);
		stamp.setImageSize(imageWidth, imageHeight);
		setCommonAttributes(stamp, originX, originY, rotation, opacity);
		return stamp;
	}

	/**
	 * Shared by text and image stamps, so both take the same origin, rotation and opacity.
	 */
	private static void setCommonAttributes(Stamp stamp, float originX, float originY, float rotation, float opacity) {
		stamp.setOrigin(originX, originY);
		stamp.isBackground();
		stamp.setRotation(rotation);
		stamp.setOpacity(opacity);
	}

	/**
	 * Joint le premier PDF avec le deuxieme et les envois dans le PDF resultant
	 *
	 * @param firstInputStream
	 * @param secondInputStream
	 * @param ouputStream
	 * @throws Exception
	 */
	public static void concatanePdfs(FileInputStream firstInputStream, FileInputStream secondInputStream, FileOutputStream ouputStream)
			throws Exception {
		PdfFileEditor editor = new PdfFileEditor();
		// Pages of the first PDF come first, followed by those of the second. The streams are left
		// open.
		editor.concatenate(firstInputStream, secondInputStream, ouputStream);
	}

	/**
	 * Converts a doc file inputStream to a Pdf output.
	 *
	 * @param firstInputStream
	 * @param ouputStream
	 * @throws Exception
	 */
	public static void docToPdf(FileInputStream firstInputStream, FileOutputStream ouputStream) throws Exception {
		// Same conversion as convertDocument, but without valorization or license setup. The
		// streams are left open for the caller.
		com.aspose.words.Document doc = new com.aspose.words.Document(firstInputStream);
		// Delete All doc Comments:
		NodeCollection comments = doc.getChildNodes(NodeType.COMMENT, true);
		comments.clear();
		// PDF
		int saveFormat = 40;
		doc.save(ouputStream, saveFormat);
	}

	/**
	 * Replaces all book marks by the resource fields values using Aspose components.
	 *
	 * @param context
	 * @param document
	 * @param resource
	 * @param includeAttachmentFile
	 * @throws Exception
	 */
	public static void bookMarkTextValorisation(IContext context, com.aspose.words.Document document, IResource resource, boolean includeAttachmentFile)
			throws Exception {
		IWorkflowModule workflowModule = null;
		try {
			workflowModule = Modules.getWorkflowModule();
			// Only bookmarks whose current text starts with "iResource" are touched. That text is
			// the expression evaluated on the resource.
			BookmarkCollection bookmarkCollection = document.getRange().getBookmarks();
			Iterator<Bookmark> bookmarkIterator = bookmarkCollection.iterator();
			// Dates and numbers are formatted with the current user's language and time zone. The
			// user object must be a User, or the cast fails.
			IFormatService formatService = DefaultFormatService.fromLocale(context.getUser().getLanguage(),
					((User) context.getUser()).getTimeZoneObject());
			DocumentBuilder documentBuilder = new DocumentBuilder(document);
			while (bookmarkIterator.hasNext()) {
				Bookmark bookmark = bookmarkIterator.next();
				Object oBookMarkValue = null;
				String sBookMarkValue = "";
				String propertyName = bookmark.getText();
				if (propertyName.startsWith("iResource")) {
					oBookMarkValue = ExpressionUtils.getValue(propertyName, context, resource);
					// Only the first attachment of a collection is used, and only when
					// includeAttachmentFile is true.
					if (oBookMarkValue instanceof Collection && CollectionUtils.isNotEmpty((Collection<?>) oBookMarkValue)
							&& ((Collection<?>) oBookMarkValue).iterator().next() instanceof IAttachment && includeAttachmentFile) {
						IAttachment attachment = (IAttachment) ((Collection<?>) oBookMarkValue).iterator().next();
						InputStream inputStream = null;
						try {
							inputStream = attachment.getInputStream();
							if (inputStream != null) {
								BufferedImage img = null;
								// ImageIO returns null for data it cannot decode as an image, and
								// that selects the hyperlink branch.
								img = ImageIO.read(inputStream);
								if (img != null) {
									documentBuilder.moveToBookmark(bookmark.getName());
									// The placeholder text is cleared so only the image remains at
									// the bookmark.
									bookmark.setText("");
									documentBuilder.insertImage(img);
								} else {
									// This branch needs a current request to build the link URL.
									// The bookmark text is cleared so only the link remains.
									String baseUrl = Navigator.getNavigator().getExecutionContext().getRequest().getBaseUrl();
									documentBuilder.moveToBookmark(bookmark.getName());
									bookmark.setText("");
									int previousStyleIdentifier = documentBuilder.getFont().getStyleIdentifier();
									// Hyperlink style
									documentBuilder.getFont().setStyleIdentifier(85);
									documentBuilder.insertHyperlink(attachment.getName(),
											baseUrl + attachment.getURI(), false);
									// Restoring the previous style keeps later text from
									// inheriting the hyperlink style.
									documentBuilder.getFont().setStyleIdentifier(previousStyleIdentifier);
								}
							}
						} finally {
							StreamUtils.CloseSafe(inputStream);
						}
						// Skips the text conversion, which would otherwise overwrite the inserted
						// image or link.
						continue;
					} else {
						// Non-attachment values, and attachments when includeAttachmentFile is
						// false, are written as formatted text.
						sBookMarkValue = ConverterService.convert(oBookMarkValue, formatService);
						bookmark.setText(sBookMarkValue);
					}

				}
			}
		} finally {
			// Release module
			Modules.releaseModule(workflowModule);
		}

	}

	/**
	 * Replaces all book marks by the resource fields values using Aspose components.
	 * @param context
	 * @param document
	 * @param resource
	 * @throws Exception
	 */
	public static void bookMarkTextValorisation(IContext context, com.aspose.words.Document document, IResource resource) throws Exception {
		// Attachments are included by default.
		bookMarkTextValorisation(context, document, resource, true);
	}

	/**
	 * Applique les valeurs des champs de la fiche dans un Document Modele FileCenter correspondant aux book-marks du
	 * document
	 *
	 * @param context
	 * @param resource
	 * @param fileCenterFile
	 * @param attachmentFieldName
	 * @param outputFileName
	 * @throws Exception
	 */
	@Deprecated
	public static void addSignatureToResource(IContext context, IResource resource, IFile fileCenterFile, String attachmentFieldName,
			String outputFileName) throws Exception {
		ILibraryModule libraryModule = null;
		IWorkflowModule workflowModule = null;
		ByteArrayOutputStream bos = null;
		InputStream fisPdf = null;
		ByteArrayInputStream bisModele = null;
		try {
			// Fills the model's bookmarks from the resource, saves the result as PDF and replaces
			// the content of attachmentFieldName with it. Failures are rethrown wrapped in
			// SDKException.
			libraryModule = Modules.getLibraryModule();
			workflowModule = Modules.getWorkflowModule();

			// Document temporaire
			bos = new ByteArrayOutputStream();

			// Initialisation de la licence Aspose
			AsposeUtils.initialize(Constants.DEFAULT_STORAGE + "/custom/configuration/");

			// Document modèle sou le guichet documentaire
			IAttachment attachmentModel = libraryModule.getAttachment(fileCenterFile, fileCenterFile.getName());

			// Lecture des données du modèle
			bisModele = new ByteArrayInputStream(attachmentModel.getContent());
			// The model is the attachment of fileCenterFile that carries the file's own name.
			com.aspose.words.Document document = new com.aspose.words.Document(bisModele);
			AsposeUtils.bookMarkTextValorisation(context, document, resource);

			// PDF
			document.save(bos, 40);

			// Document issu de la fusion
			fisPdf = new ByteArrayInputStream(bos.toByteArray());
			// Clearing first leaves the new PDF as the field's only attachment.
			resource.setValue(attachmentFieldName, null);
			workflowModule.addAttachment(resource, attachmentFieldName, outputFileName, fisPdf);
			// Only attachmentFieldName is saved on the resource.
			resource.save(attachmentFieldName);
		} catch (Exception e) {
			throw new SDKException(e);
		} finally {
			Modules.releaseModule(workflowModule);
			Modules.releaseModule(libraryModule);

			// Fermeture des flux inputstream et outputstream
			StreamUtils.CloseSafe(bos);
			StreamUtils.CloseSafe(fisPdf);

		}
	}

	/**
	 * Correct a String containing line break characters "\r\n" in text fields.
	 */
	public static String fixStringValue(String sValue) {
		// Null and empty strings are returned unchanged.
		if (StringUtils.isNotEmpty(sValue)) {
			// Windows line endings become Word line breaks, so the text stays in one paragraph.
			sValue = sValue.replaceAll("\r\n", ControlChar.LINE_BREAK);
		}
		return sValue;
	}
}
