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
import com.aspose.words.SaveFormat;
import com.aspose.words.StyleIdentifier;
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
 * The Class AsposeUtils.
 */
public class AsposeUtils {

    /** The Constant ASPOSE_LICENSE. */
    private static final String ASPOSE_LICENSE = "Aspose.Total.Java.lic";

    /**
     * Initialize all the Aspose modules licenses. Needs to be called once.
     *
     * @param path
     *            The directory path prefix of the license file.
     * @throws Exception
     *             the exception
     */
    public static void initialize(final String path) throws Exception {
	// One licence file serves Words, Cells, Pdf and Slides, and each product needs its own License
	// object. path is prefixed as is, so it must end with a separator: "conf/" gives
	// "conf/Aspose.Total.Java.lic". The first product that fails throws, and the products after it
	// stay unlicensed.
	final License wordLicense = new License();
	wordLicense.setLicense(path + ASPOSE_LICENSE);

	final com.aspose.cells.License cellsLicense = new com.aspose.cells.License();
	cellsLicense.setLicense(path + ASPOSE_LICENSE);

	final com.aspose.pdf.License pdfLicense = new com.aspose.pdf.License();
	pdfLicense.setLicense(path + ASPOSE_LICENSE);

	final com.aspose.slides.License slideLicense = new com.aspose.slides.License();
	slideLicense.setLicense(path + ASPOSE_LICENSE);

    }

    /**
     * Draws a text stamp on a specific PDF page.
     *
     * @param pageNumber
     *            The page number on which the text stamp has to be displayed.
     *            Cannot be negative.
     * @param inputStream
     *            The input stream containing the PDF.
     * @param outputStream
     *            The output stream to receive the new PDF.
     * @param text
     *            The text to be displayed.
     * @param color
     *            The text default color.
     * @param textFont
     *            Font of the text.
     * @param textSize
     *            Font Size for the text. Must be strictly positive.
     * @param originX
     *            The x indent of the text.
     * @param originY
     *            The y indent of the text.
     * @param rotation
     *            Text rotation angle in degrees.
     * @param opacity
     *            Text opacity. Must be between 0 and 1.
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws PdfException
     *             Signals that a Pdf exception has occurred.
     */
    public static void addText(final int pageNumber, final InputStream inputStream, final OutputStream outputStream, final String text, final Color color, final String textFont,
	final float textSize, final float originX, final float originY, final float rotation, final float opacity) throws IOException, PdfException {
	// The whole PDF is loaded in memory and then saved to outputStream. Neither stream is closed
	// here.
	final Document pdfDocument = new Document(inputStream);
	final TextStamp textStamp = newText(text, color, textFont, textSize, originX, originY, rotation, opacity);
	// Aspose.Pdf page collections start at 1, so pageNumber 1 is the first page.
	pdfDocument.getPages().get_Item(pageNumber).addStamp(textStamp);
	pdfDocument.save(outputStream);
    }

    /**
     * New Text Stamp.
     *
     * @param text
     *            the text
     * @param color
     *            the color
     * @param textFont
     *            the text font
     * @param textSize
     *            the text size
     * @param originX
     *            the origin x
     * @param originY
     *            the origin y
     * @param rotation
     *            the rotation
     * @param opacity
     *            the opacity
     * @return the text stamp
     */
    public static TextStamp newText(final String text, final Color color, final String textFont, final float textSize, final float originX, final float originY, final float rotation,
	final float opacity) {
	final TextStamp textStamp = new TextStamp(text);
	// Background false draws the text over the page content rather than behind it.
	textStamp.setBackground(false);
	textStamp.setXIndent(originX);
	textStamp.setYIndent(originY);
	final TextState textState = textStamp.getTextState();
	new FontRepository();
	// The font is looked up by name in the Aspose.Pdf repository. The colour is converted from
	// java.awt.Color to the Aspose.Pdf colour type.
	textState.setFont(FontRepository.findFont(textFont));
	textStamp.getTextState().setFontSize(textSize);
	textStamp.setOpacity(opacity);
	textStamp.setRotateAngle(rotation);
	textStamp.getTextState().setForegroundColor(com.aspose.pdf.Color.fromRgb(color));
	return textStamp;
    }

    /**
     * Add a collection of texts to a PDF.
     *
     * @param pageNumber
     *            The page number on which the text stamp has to be displayed.
     *            Cannot be negative.
     * @param inputStream
     *            the input stream
     * @param outputStream
     *            the output stream
     * @param textStamps
     *            The stamp of text to be drawn. One can be obtained using {@link com.jallera.kit.utils.AsposeUtils#newText(String, Color, String, float, float, float, float, float) newText(String,
     *            Color, String, float, float, float, float, float)} method.
     */
    public static void addTexts(final int pageNumber, final InputStream inputStream, final OutputStream outputStream, final Collection<TextStamp> textStamps) {
	// Every stamp goes to the same page. An empty collection still reloads and re-saves the
	// document unchanged. Neither stream is closed here.
	final Document pdfDocument = new Document(inputStream);
	for (final TextStamp textStamp : textStamps) {
	    pdfDocument.getPages().get_Item(pageNumber).addStamp(textStamp);
	}
	pdfDocument.save(outputStream);
    }

    /**
     * Draws a text stamp on a PDF page.
     *
     * @param inputFileName
     *            The input filename containing the PDF.
     * @param outputFileName
     *            The output filename for the new PDF.
     * @param text
     *            The text to be displayed.
     * @param color
     *            The text default color.
     * @param textFont
     *            Font of the text.
     * @param textEncoding
     *            The encoding type of the text. Possible types are : <li>BaseFont.IDENTITY_H (horizontal text) <li>BaseFont.IDENTITY_V (vertical text) <li>BaseFont.CP1250 <li>BaseFont.CP1251 <li>BaseFont.CP1252 <li>
     *            BaseFont.CP1257 <li>
     *            BaseFont.WINANSI <li>BaseFont.MACROMAN (MacRoman encoding) <li>BaseFont.SYMBOL <li>BaseFont.ZAPFDINGBATS <li>BaseFont.CP874 <li>BaseFont.MS936 (GBK) <li>BaseFont.MS949 (Wansung) <li>
     *            BaseFont.MS950 (Big5) <li>BaseFont.CP437 (does not work with the default Adobe fonts) <li>BaseFont.CP775 (does not work with the default Adobe fonts) <li>BaseFont.CP850 (does not work with the
     *            default Adobe fonts) <li>BaseFont.CP852 (does not work with the default Adobe fonts) <li>BaseFont.CP855 (does not work with the default Adobe fonts) <li>BaseFont.CP857 (does not work with the
     *            default Adobe fonts) <li>BaseFont.CP860 (does not work with the default Adobe fonts) <li>BaseFont.CP861 (does not work with the default Adobe fonts) <li>BaseFont.CP862 (does not work with the
     *            default Adobe fonts) <li>BaseFont.CP863 (does not work with the default Adobe fonts) <li>BaseFont.CP864 (does not work with the default Adobe fonts) <li>BaseFont.CP865 (does not work with the
     *            default Adobe fonts) <li>BaseFont.CP866 (does not work with the default Adobe fonts) <li>BaseFont.CP869 (does not work with the default Adobe fonts) <li>BaseFont.CP1253 (does not work with the
     *            default Adobe fonts).
     * @param textSize
     *            Font Size for the text. Must be strictly positive.
     * @param originX
     *            The x coordinate of the lower left corner of the text.
     * @param originY
     *            The y coordinate of the lower left corner of the text.
     * @param rotation
     *            Text rotation angle in degrees.
     * @param opacity
     *            Text opacity. Must be between 0 and 1.
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws PdfException
     *             Signals that a Pdf exception has occurred.
     */
    public static void addTextStamp(final String inputFileName, final String outputFileName, final String text, final Color color, final String textFont, final String textEncoding,
	final float textSize, final float originX, final float originY, final float rotation, final float opacity) throws IOException, PdfException {
	// close() is what writes the stamped result, so it must come after addStamp. Without it the
	// output file is not produced.
	final Stamp stamp = new Stamp();
	newTextStamp(text, color, textFont, textEncoding, textSize, originX, originY, rotation, opacity, stamp);
	final PdfFileStamp fileStamp = new PdfFileStamp(inputFileName, outputFileName);

	fileStamp.addStamp(stamp);
	fileStamp.close();
    }

    /**
     * Draws a text stamp on a specific PDF page.
     *
     * @param pageNumber
     *            The page number on which the text stamp has to be displayed, or -1 to leave it unset.
     * @param inputStream
     *            The input stream containing the PDF.
     * @param outputStream
     *            The output stream to receive the new PDF.
     * @param text
     *            The text to be displayed.
     * @param color
     *            The text default color.
     * @param textFont
     *            Font of the text.
     * @param textEncoding
     *            The encoding type of the text. Possible types are : <li>BaseFont.IDENTITY_H (horizontal text) <li>BaseFont.IDENTITY_V (vertical text) <li>BaseFont.CP1250 <li>BaseFont.CP1251 <li>BaseFont.CP1252
     *            <li>BaseFont.CP1257 <li>
     *            BaseFont.WINANSI <li>BaseFont.MACROMAN (MacRoman encoding) <li>BaseFont.SYMBOL <li>BaseFont.ZAPFDINGBATS <li>BaseFont.CP874 <li>BaseFont.MS936 (GBK) <li>BaseFont.MS949 (Wansung) <li>
     *            BaseFont.MS950 (Big5) <li>BaseFont.CP437 (does not work with the default Adobe fonts) <li>BaseFont.CP775 (does not work with the default Adobe fonts) <li>BaseFont.CP850 (does not work with the
     *            default Adobe fonts) <li>BaseFont.CP852 (does not work with the default Adobe fonts) <li>BaseFont.CP855 (does not work with the default Adobe fonts) <li>BaseFont.CP857 (does not work with the
     *            default Adobe fonts) <li>BaseFont.CP860 (does not work with the default Adobe fonts) <li>BaseFont.CP861 (does not work with the default Adobe fonts) <li>BaseFont.CP862 (does not work with the
     *            default Adobe fonts) <li>BaseFont.CP863 (does not work with the default Adobe fonts) <li>BaseFont.CP864 (does not work with the default Adobe fonts) <li>BaseFont.CP865 (does not work with the
     *            default Adobe fonts) <li>BaseFont.CP866 (does not work with the default Adobe fonts) <li>BaseFont.CP869 (does not work with the default Adobe fonts) <li>BaseFont.CP1253 (does not work with the
     *            default Adobe fonts).
     * @param textSize
     *            Font Size for the text. Must be strictly positive.
     * @param originX
     *            The x coordinate of the lower left corner of the text.
     * @param originY
     *            The y coordinate of the lower left corner of the text.
     * @param rotation
     *            Text rotation angle in degrees.
     * @param opacity
     *            Text opacity. Must be between 0 and 1.
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws PdfException
     *             Signals that a Pdf exception has occurred.
     */
    public static void addTextStamp(final int pageNumber, final InputStream inputStream, final OutputStream outputStream, final String text, final Color color, final String textFont,
	final String textEncoding, final float textSize, final float originX, final float originY, final float rotation, final float opacity) throws IOException, PdfException {
	final PdfFileStamp fileStamp = new PdfFileStamp(inputStream, outputStream);

	final Stamp stamp = new Stamp();
	newTextStamp(text, color, textFont, textEncoding, textSize, originX, originY, rotation, opacity, stamp);
	// -1 is the sentinel for leaving the page unset. Any other value, including 0 or other
	// negatives, is passed straight to setPageNumber.
	if (pageNumber != -1) {
	    stamp.setPageNumber(pageNumber);
	}

	fileStamp.addStamp(stamp);
	// close() writes the stamped PDF to outputStream. Dropping it leaves the output empty.
	fileStamp.close();
    }

    /**
     * Draws an image on a PDF page.
     *
     * @param inputFileName
     *            The input filename containing the PDF.
     * @param outputFileName
     *            The output filename for the new PDF.
     * @param imageFileName
     *            The path to the image filename.
     * @param imageWidth
     *            The width at which the image should be displayed.
     * @param imageHeight
     *            The height at which the image should be displayed.
     * @param originX
     *            The x coordinate where the image should be displayed.
     * @param originY
     *            The y coordinate where the image should be displayed.
     * @param rotation
     *            Image rotation angle in degrees.
     * @param opacity
     *            Image opacity. Must between 0 and 1.
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws PdfException
     *             Signals that a Pdf exception has occurred.
     */
    public static void addImageStamp(final String inputFileName, final String outputFileName, final String imageFileName, final float imageWidth, final float imageHeight, final float originX,
	final float originY, final float rotation, final float opacity) throws IOException, PdfException {
	final Stamp stamp = newImageStamp(imageFileName, imageWidth, imageHeight, originX, originY, rotation, opacity);

	final PdfFileStamp fileStamp = new PdfFileStamp(inputFileName, outputFileName);

	fileStamp.addStamp(stamp);
	fileStamp.close();
    }

    /**
     * Draws an image on a PDF.
     *
     * @param inputStream
     *            The input stream containing the PDF.
     * @param outputStream
     *            The output stream to receive the new PDF.
     * @param imageInputStream
     *            The input stream containing the image.
     * @param imageWidth
     *            The width at which the image should be displayed.
     * @param imageHeight
     *            The height at which the image should be displayed.
     * @param originX
     *            The x coordinate where the image should be displayed.
     * @param originY
     *            The y coordinate where the image should be displayed.
     * @param rotation
     *            Image rotation angle in degrees.
     * @param opacity
     *            Image opacity. Must between 0 and 1.
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws PdfException
     *             Signals that a Pdf exception has occurred.
     */
    public static void addImageStamp(final InputStream inputStream, final OutputStream outputStream, final InputStream imageInputStream, final float imageWidth, final float imageHeight,
	final float originX, final float originY, final float rotation, final float opacity) throws IOException, PdfException {
	// Delegates with page -1, so no page number is set on the stamp.
	addImageStamp(-1, inputStream, outputStream, imageInputStream, imageWidth, imageHeight, originX, originY, rotation, opacity);
    }

    /**
     * Draws an image on a PDF.
     *
     * @param pageNumber
     *            The page number on which the image has to be displayed, or -1 to leave it unset.
     * @param inputStream
     *            The input stream containing the PDF.
     * @param outputStream
     *            The output stream to receive the new PDF.
     * @param imageInputStream
     *            The input stream containing the image.
     * @param imageWidth
     *            The width at which the image should be displayed.
     * @param imageHeight
     *            The height at which the image should be displayed.
     * @param originX
     *            The x coordinate where the image should be displayed.
     * @param originY
     *            The y coordinate where the image should be displayed.
     * @param rotation
     *            Image rotation angle in degrees.
     * @param opacity
     *            Image opacity. Must between 0 and 1.
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws PdfException
     *             Signals that a Pdf exception has occurred.
     */
    public static void addImageStamp(final int pageNumber, final InputStream inputStream, final OutputStream outputStream, final InputStream imageInputStream, final float imageWidth,
	final float imageHeight, final float originX, final float originY, final float rotation, final float opacity) throws IOException, PdfException {
	final PdfFileStamp fileStamp = new PdfFileStamp(inputStream, outputStream);

	final Stamp stamp = newImageStamp(imageInputStream, imageWidth, imageHeight, originX, originY, rotation, opacity);
	if (pageNumber != -1) {
	    stamp.setPageNumber(pageNumber);
	}

	fileStamp.addStamp(stamp);
	// close() writes the stamped PDF to outputStream. Dropping it leaves the output empty.
	fileStamp.close();
    }

    /**
     * Draws an image on a PDF.
     *
     * @param inputStream
     *            The input stream containing the PDF.
     * @param outputStream
     *            The output stream to receive the new PDF.
     * @param imageFileName
     *            The path to the image filename.
     * @param imageWidth
     *            The width at which the image should be displayed.
     * @param imageHeight
     *            The height at which the image should be displayed.
     * @param originX
     *            The x coordinate where the image should be displayed.
     * @param originY
     *            The y coordinate where the image should be displayed.
     * @param rotation
     *            Image rotation angle in degrees.
     * @param opacity
     *            Image opacity. Must between 0 and 1.
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws PdfException
     *             Signals that a Pdf exception has occurred.
     */
    public static void addImageStamp(final InputStream inputStream, final OutputStream outputStream, final String imageFileName, final float imageWidth, final float imageHeight, final float originX,
	final float originY, final float rotation, final float opacity) throws IOException, PdfException {
	// Same as the file-name overload but with PDF streams; the image is still read from a path.
	final PdfFileStamp fileStamp = new PdfFileStamp(inputStream, outputStream);

	final Stamp stamp = newImageStamp(imageFileName, imageWidth, imageHeight, originX, originY, rotation, opacity);

	fileStamp.addStamp(stamp);
	fileStamp.close();
    }

    /**
     * New text stamp.
     *
     * @param text
     *            the text
     * @param color
     *            the color
     * @param textFont
     *            the text font
     * @param textEncoding
     *            the text encoding
     * @param textSize
     *            the text size
     * @param originX
     *            the origin x
     * @param originY
     *            the origin y
     * @param rotation
     *            the rotation
     * @param opacity
     *            the opacity
     * @param stamp
     *            the stamp
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws PdfException
     *             the pdf exception
     */
    private static void newTextStamp(final String text, final Color color, final String textFont, final String textEncoding, final float textSize, final float originX, final float originY,
	final float rotation, final float opacity, final Stamp stamp) throws IOException, PdfException {
	int textEncodingAsInt;
	try {
	    // textEncoding must be an integer in text form. On any parse failure, null included, an
	    // IllegalArgumentException is thrown.
	    textEncodingAsInt = Integer.parseInt(textEncoding);
	} catch (final NumberFormatException e) {
	    throw new IllegalArgumentException("Invalid text encoding: " + textEncoding, e);
	}
	stamp.bindLogo(new FormattedText(text, color, textFont, textEncodingAsInt, false, textSize));
	setCommonAttributes(stamp, originX, originY, rotation, opacity);

    }

    /**
     * New Image Stamp.
     *
     * @param imageFileName
     *            the image file name
     * @param imageWidth
     *            the image width
     * @param imageHeight
     *            the image height
     * @param originX
     *            the origin x
     * @param originY
     *            the origin y
     * @param rotation
     *            the rotation
     * @param opacity
     *            the opacity
     * @return the stamp
     * @throws FileNotFoundException
     *             the file not found exception
     */
    private static Stamp newImageStamp(final String imageFileName, final float imageWidth, final float imageHeight, final float originX, final float originY, final float rotation,
	final float opacity) throws FileNotFoundException {
	final Stamp stamp = new Stamp();
	stamp.bindImage(imageFileName);
	// Width and height give the displayed size, so the image is scaled to them whatever its own
	// dimensions.
	stamp.setImageSize(imageWidth, imageHeight);
	setCommonAttributes(stamp, originX, originY, rotation, opacity);
	return stamp;
    }

    /**
     * New image stamp.
     *
     * @param imageInputStream
     *            the image input stream
     * @param imageWidth
     *            the image width
     * @param imageHeight
     *            the image height
     * @param originX
     *            the origin x
     * @param originY
     *            the origin y
     * @param rotation
     *            the rotation
     * @param opacity
     *            the opacity
     * @return the stamp
     * @throws FileNotFoundException
     *             Signals that the file is not found.
     */
    private static Stamp newImageStamp(final InputStream imageInputStream, final float imageWidth, final float imageHeight, final float originX, final float originY, final float rotation,
	final float opacity) throws FileNotFoundException {
	final Stamp stamp = new Stamp();
	// The caller owns imageInputStream; nothing in this class closes it.
	stamp.bindImage(imageInputStream);
	stamp.setImageSize(imageWidth, imageHeight);
	setCommonAttributes(stamp, originX, originY, rotation, opacity);
	return stamp;
    }

    /**
     * Sets the common attributes.
     *
     * @param stamp
     *            the stamp
     * @param originX
     *            the origin x
     * @param originY
     *            the origin y
     * @param rotation
     *            the rotation
     * @param opacity
     *            the opacity
     */
    private static void setCommonAttributes(final Stamp stamp, final float originX, final float originY, final float rotation, final float opacity) {
	// Origin, rotation in degrees and opacity from 0 to 1 are shared by text and image stamps.
	stamp.setOrigin(originX, originY);
	stamp.isBackground();
	stamp.setRotation(rotation);
	stamp.setOpacity(opacity);
    }

    /**
     * Concatanate PDF
     *
     * @param firstPdfFile
     *            The first part of the PDF
     * @param secondPdfFile
     *            the second part of the PDF
     * @param concatenatedPdfFile
     *            The out put PDF
     * @throws Exception
     *             the exception
     */

    public static void concatanePdfs(final FileInputStream firstPdfFile, final FileInputStream secondPdfFile, final FileOutputStream concatenatedPdfFile) throws Exception {
	// The output holds the pages of firstPdfFile followed by those of secondPdfFile. None of the
	// three streams is closed here.
	final PdfFileEditor editor = new PdfFileEditor();
	editor.concatenate(firstPdfFile, secondPdfFile, concatenatedPdfFile);
    }

    /**
     * Doc to pdf.
     *
     * @param modelInputStream
     *            the model input stream
     * @param pdfOutputStream
     *            the pdf output stream
     * @throws Exception
     *             the exception
     */
    public static void docToPdf(final FileInputStream modelInputStream, final FileOutputStream pdfOutputStream) throws Exception {
	// No licence is set in this method. Licences set by initialize apply process-wide, so licensed
	// output relies on an earlier call.
	final com.aspose.words.Document doc = new com.aspose.words.Document(modelInputStream);
	// Comment nodes are removed from the whole tree before saving, so they do not appear in the
	// PDF.
	final NodeCollection comments = doc.getChildNodes(NodeType.COMMENT, true);
	comments.clear();
	doc.save(pdfOutputStream, SaveFormat.PDF);

    }

    /**
     * Book mark text valorisation.
     *
     * @param context
     *            the context
     * @param doc
     *            the doc
     * @param resource
     *            the resource
     * @param importImage
     *            the import image
     * @throws Exception
     *             the exception
     */
    public static void bookMarkTextValorisation(final IContext context, final com.aspose.words.Document doc, final IResource resource, final boolean importImage) throws Exception {
	IWorkflowModule workflowModule = null;
	try {
	    workflowModule = Modules.getWorkflowModule();
	    // The text inside each bookmark is read as a property expression. Only texts starting with
	    // "iResource" are filled; other bookmarks keep the text written in the model.
	    final BookmarkCollection bookmarkCollection = doc.getRange().getBookmarks();
	    final Iterator<Bookmark> bookmarkIterator = bookmarkCollection.iterator();

	    // The cast requires the context user to be a directory User. That user's language and time
	    // zone drive how dates and numbers become text.
	    final IFormatService formatService = DefaultFormatService.fromLocale(context.getUser().getLanguage(), ((User) context.getUser()).getTimeZoneObject());
	    final DocumentBuilder documentBuilder = new DocumentBuilder(doc);
	    while (bookmarkIterator.hasNext()) {
		final Bookmark bookmark = bookmarkIterator.next();
		Object oBookMarkValue = null;
		String sBookMarkValue = "";
		String propertyName = bookmark.getText();
		if (propertyName.startsWith("iResource")) {
		    oBookMarkValue = ExpressionUtils.getValue(propertyName, context, resource);
		    // A value is treated as an attachment field only from its first element. With
		    // importImage false, such a value falls through to text conversion instead.
		    if (oBookMarkValue instanceof Collection && CollectionUtils.isNotEmpty((Collection) oBookMarkValue)
			    && ((Collection) oBookMarkValue).iterator().next() instanceof IAttachment && importImage) {
			InputStream inputStream = null;
			try {
			    // Only the first attachment of the field is used; any others are ignored.
			    inputStream = ((IAttachment) ((Collection) oBookMarkValue).iterator().next()).getInputStream();
			    if (inputStream != null) {
				BufferedImage img = null;
				// ImageIO.read returns null for content it cannot decode, which sends non-image
				// attachments to the hyperlink branch. A null stream leaves the bookmark
				// untouched.
				img = ImageIO.read(inputStream);
				if (img != null) {
				    documentBuilder.moveToBookmark(bookmark.getName());
				    // The expression text is cleared so that only the image remains at the
				    // bookmark position.
				    bookmark.setText("");
				    documentBuilder.insertImage(img);
				} else {
				    // Not an image: insert a link to the attachment instead
				    final IAttachment attachment = (IAttachment) ((Collection) oBookMarkValue).iterator().next();
				    // This needs a current web request through Navigator. The link is the request
				    // base URL followed by the attachment URI.
				    final String baseUrl = Navigator.getNavigator().getExecutionContext().getRequest().getBaseUrl();
				    documentBuilder.moveToBookmark(bookmark.getName());
				    bookmark.setText("");
				    // The font style is saved and restored so that text inserted later through the
				    // same builder does not keep the hyperlink style.
				    final int previousStyleIdentifier = documentBuilder.getFont().getStyleIdentifier();
				    documentBuilder.getFont().setStyleIdentifier(StyleIdentifier.HYPERLINK);
				    // The final false marks the target as a URL rather than a bookmark name.
				    documentBuilder.insertHyperlink(attachment.getName(), baseUrl + attachment.getURI(), false);
				    documentBuilder.getFont().setStyleIdentifier(previousStyleIdentifier);
				}
			    }
			} finally {
			    StreamUtils.CloseSafe(inputStream);
			}
		    } else {
			// Non-attachment values, and attachments when importImage is false, are turned into
			// text with the user's format service.
			sBookMarkValue = ConverterService.convert(oBookMarkValue, formatService);
			bookmark.setText(sBookMarkValue);
		    }
		}
	    }
	} finally {
	    // Released in finally so the module is returned even when filling a bookmark throws.
	    Modules.releaseModule(workflowModule);
	}
    }

    /**
     * Book mark text valorisation.
     *
     * @param context
     *            the context
     * @param doc
     *            the doc
     * @param resource
     *            the resource
     * @throws Exception
     *             the exception
     */
    public static void bookMarkTextValorisation(final IContext context, final com.aspose.words.Document doc, final IResource resource) throws Exception {
	// By default, attachments that decode as images are inserted as pictures.
	bookMarkTextValorisation(context, doc, resource, true);
    }

    /**
     * Adds the signature to resource.
     *
     * @param ctx
     *            the ctx
     * @param resource
     *            the resource
     * @param modelFile
     *            the model file
     * @param attachmentTargetFieldName
     *            the attachment target field name
     * @param outputDocName
     *            the output doc name
     * @throws Exception
     *             the exception
     */
    @Deprecated
    public static void addSignatureToResource(final IContext ctx, final IResource resource, final IFile modelFile, final String attachmentTargetFieldName, final String outputDocName)
	throws Exception {
	ILibraryModule libraryModule = null;
	IWorkflowModule workflowModule = null;
	ByteArrayOutputStream bos = null;
	InputStream fisPdf = null;
	ByteArrayInputStream bisModele = null;
	try {
	    libraryModule = Modules.getLibraryModule();
	    workflowModule = Modules.getWorkflowModule();
	    bos = new ByteArrayOutputStream();
	    // Unlike convertDocument, a licence failure here aborts the call, wrapped in SDKException
	    // like every other error.
	    initialize(Constants.DEFAULT_STORAGE + "/custom/configuration/");
	    final IAttachment attachmentModel = libraryModule.getAttachment(modelFile, modelFile.getName());
	    // The whole model is loaded into memory before it is parsed.
	    bisModele = new ByteArrayInputStream(attachmentModel.getContent());
	    final com.aspose.words.Document document = new com.aspose.words.Document(bisModele);
	    bookMarkTextValorisation(ctx, document, resource);
	    document.save(bos, SaveFormat.PDF);
	    fisPdf = new ByteArrayInputStream(bos.toByteArray());
	    // Clearing the field first replaces any earlier attachment instead of adding one beside
	    // it. The save that follows persists only this field.
	    resource.setValue(attachmentTargetFieldName, null);
	    workflowModule.addAttachment(resource, attachmentTargetFieldName, outputDocName, fisPdf);
	    resource.save(attachmentTargetFieldName);
	} catch (final Exception e) {
	    throw new SDKException(e);
	} finally {
	    Modules.releaseModule(workflowModule);
	    Modules.releaseModule(libraryModule);
	    StreamUtils.CloseSafe(bos);
	    StreamUtils.CloseSafe(fisPdf);
	}
    }

    /**
     * Replaces Windows line breaks with Aspose Words line break characters.
     *
     * @param sValue
     *            the s value
     * @return the string
     */
    public static String fixStringValue(String sValue) {
	// Only "\r\n" pairs are converted; a lone "\n" or "\r" stays as is. Null and empty input are
	// returned unchanged. The result is a soft line break inside the same paragraph, not a new
	// paragraph.
	if (StringUtils.isNotEmpty(sValue)) {
	    // replaceAll takes a regex, but "\r\n" has no special characters and the replacement holds
	    // no "$" or backslash, so both act literally.
	    sValue = sValue.replaceAll("\r\n", ControlChar.LINE_BREAK);
	}
	return sValue;
    }

}
