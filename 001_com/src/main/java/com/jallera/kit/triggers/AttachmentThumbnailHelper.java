/*
 * Renders the first page, sheet or slide of a stored attachment to PNG, scales it to a configured
 * maximum size, and saves it as an OfficeLink tied to the attachment. createThumbnail picks a
 * converter key from the file extension through getConverterName, opens the physical file and
 * sends it to the matching convert method. Each converter renders into an in-memory PNG and hands
 * it to resizeBufferedImage, which reads the size limits from the office link catalog and calls
 * resizeImage. deleteThumbnail finds the same link and deletes its native resource. The static
 * initializer loads the Aspose licence once, when the class is first loaded.
 */
package com.jallera.kit.triggers;

import com.aspose.cells.CellsException;
import com.aspose.cells.ImageFormat;
import com.aspose.cells.ImageOrPrintOptions;
import com.aspose.cells.SheetRender;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.aspose.pdf.MemoryCleaner;
import com.aspose.pdf.devices.PngDevice;
import com.aspose.pdf.devices.Resolution;
import com.aspose.slides.ISlide;
import com.aspose.slides.PptUnsupportedFormatException;
import com.aspose.slides.Presentation;
import com.aspose.words.Document;
import com.aspose.words.FileFormatInfo;
import com.aspose.words.FileFormatUtil;
import com.aspose.words.LoadFormat;
import com.aspose.words.ImageSaveOptions;
import com.aspose.words.NodeCollection;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.utils.StreamUtils;
import com.jallera.kit.structs.OfficeLink;
import com.jallera.kit.utils.AsposeUtils;
import com.jallera.kit.utils.OfficeLinksUtils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.imageio.ImageIO;

public class AttachmentThumbnailHelper{

	
	/**
	 * A name containing this prefix marks a thumbnail resource. createThumbnail, deleteThumbnail
	 * and both triggers test for it so they do not act on thumbnails themselves.
	 */
	public static final String PREFIX_THUMBNAIL_NAME 				= "uri://vdoc/dbFile/";
	
	/**
	 * Keys returned by getConverterName and matched by the switch in createThumbnail. Only the pdf
	 * key is also compared as a file extension.
	 */
	public static final String CONVERTTER_WORD 					= "word";
	public static final String CONVERTTER_PDF 					    = "pdf";
	public static final String CONVERTTER_CELL 					= "cell";
	public static final String CONVERTTER_SLIDE 					= "slide";
	public static final String CONVERTTER_IMAGE 					= "image";
	private static final Logger LOG = Logger.getLogger(AttachmentThumbnailHelper.class);
	
	/**
	 * Static Initializer.
	 */
	static {
		// A licence failure is only logged, so the class still loads and conversions go on. The
		// log text warns that the output will then carry a watermark.
		try {
			AsposeUtils.initialize(Constants.DEFAULT_STORAGE + "/custom/configuration/");
		} catch (Exception e) {
			LOG.error("Aspose Licence not found! Document will be wartermarked.");
		}
	}
	
	/**
	 * Returns without work for a null attachment, a thumbnail-named attachment, one that already
	 * has a link, or an extension with no converter. The attachment is cast to DBFile inside the
	 * try, so any other implementation surfaces as an SDKException.
	 */
	public static void createThumbnail(IAttachment attachment) {
		if ((null == attachment)||StringUtils.contains(attachment.getName(), AttachmentThumbnailHelper.PREFIX_THUMBNAIL_NAME)) {
			return;
		}
		
		// An existing link means a thumbnail was already made for this file, so nothing is
		// regenerated.
		OfficeLink officeLink = OfficeLinksUtils.getLinkByFile(attachment, null);
		if (null == officeLink) {
			
			ByteArrayOutputStream bos = null;
			ByteArrayInputStream bis = null;
			InputStream inputStream = null;
			String fileName = attachment.getName();
			String converterName = AttachmentThumbnailHelper.getConverterName(fileName);
			
			if (StringUtils.isNotEmpty(converterName)) {
				try {
					bos = new ByteArrayOutputStream();
	
					String path = ((DBFile) attachment).getPhysicalPath();
					File file = new File(path);
					// If the physical file is missing, only an error is logged; no link is saved
					// and no exception is thrown.
					if (file.exists()) {
						inputStream = new FileInputStream(file);
						switch (converterName) {
						case CONVERTTER_PDF:
							AttachmentThumbnailHelper.pdfConvert(inputStream, bos);
							break;
						case CONVERTTER_WORD:
							AttachmentThumbnailHelper.wordConvert(inputStream, bos);
							break;
						case CONVERTTER_CELL:
							AttachmentThumbnailHelper.cellConvert(inputStream, bos);
							break;
						case CONVERTTER_SLIDE:
							AttachmentThumbnailHelper.slideConvert(inputStream, bos);
							break;
						case CONVERTTER_IMAGE:
							AttachmentThumbnailHelper.imageConvert(inputStream, bos);
							break;
						default:
							AttachmentThumbnailHelper.unknownConvert(inputStream, bos, fileName);
							break;
						}
						
						if (null != bos) {
							bis = new ByteArrayInputStream(bos.toByteArray());
							
							// The new link records the attachment name as both reference and
							// label, the current time as the conversion date, and no checksum. The
							// PNG bytes are passed as a stream. bis is closed in the finally block
							// right after this, so saveLink must read the stream before it
							// returns.
							officeLink = new OfficeLink();
							officeLink.setChecksum(null);
							officeLink.setProtocolSupport(attachment);
							officeLink.setConvertedDate(new Date());
							officeLink.setReference(attachment.getName());
							officeLink.setLabel(attachment.getName());
							officeLink.setThumbnailInputStream(bis);
							OfficeLinksUtils.saveLink(officeLink);
	
						}
					} else {
						LOG.error("Cannot find DBFile " + path);
					}
	
				} catch (Exception e) {
					// Every failure, including converter exceptions, is rethrown as an
					// SDKException after all three streams are closed.
					throw new SDKException(e);
				} finally {
					StreamUtils.CloseSafe(bos);
					StreamUtils.CloseSafe(bis);
					StreamUtils.CloseSafe(inputStream);
				}
			}
		}
	}
	/**
	 * Does nothing when there is no link or the link has no native resource. Only that resource is
	 * deleted, under the caller's context.
	 */
	public static void deleteThumbnail(IContext context, DBFile dBFile) {
		if ((null == dBFile)||StringUtils.contains(dBFile.getName(), AttachmentThumbnailHelper.PREFIX_THUMBNAIL_NAME)) {
			return;
		}
		OfficeLink officeLink = OfficeLinksUtils.getLinkByFile(dBFile, null);
		if (null != officeLink) {
			if (null != officeLink.getNativeResource()) {
				officeLink.getNativeResource().delete(context);
			} 
		}
	}

	protected static void wordConvert(InputStream inputStream, OutputStream bos) throws Exception {
		// Comment nodes are cleared before saving so they do not appear in the rendered page. The
		// save options limit rendering to page index 0, with a count of 1.
		Document doc = new Document(inputStream);
		
		// 19: comment nodes
		NodeCollection comments = doc.getChildNodes(19, true);
		comments.clear();

		// 101: PNG save format
		ImageSaveOptions saveOptions = new ImageSaveOptions(101);
		saveOptions.setJpegQuality(100);
		saveOptions.setUseHighQualityRendering(true);
		saveOptions.setPageIndex(0);
		saveOptions.setPageCount(1);
		
		ByteArrayOutputStream imageOutputStream = null;
		try {
			imageOutputStream = new ByteArrayOutputStream();
			// The document renders into a temporary buffer first because the resize step needs the
			// full PNG decoded before it can scale it.
			doc.save(imageOutputStream, saveOptions);
			AttachmentThumbnailHelper.resizeBufferedImage(imageOutputStream, bos);
		} finally {
			StreamUtils.CloseSafe(imageOutputStream);
		}
	}

	protected static void pdfConvert(InputStream inputStream, OutputStream bos) throws Exception {
		
		com.aspose.pdf.Document doc = new com.aspose.pdf.Document(inputStream);
		// Renders at 300 DPI. Aspose.PDF pages are 1-based, so get_Item(1) is the first page.
		Resolution resolution = new Resolution(300);
		PngDevice pngDevice = new PngDevice(resolution);
		
		ByteArrayOutputStream imageOutputStream = null;
		try {
			imageOutputStream = new ByteArrayOutputStream();
			pngDevice.process(doc.getPages().get_Item(1), imageOutputStream);
			AttachmentThumbnailHelper.resizeBufferedImage(imageOutputStream, bos);
		} finally {
			// The finally block closes the document and clears Aspose.PDF's cached memory even
			// when rendering fails.
			doc.close();
			MemoryCleaner.clear();
			StreamUtils.CloseSafe(imageOutputStream);
		}
	}

	protected static void cellConvert(InputStream inputStream, OutputStream bos) throws Exception {
		
		Workbook book = new Workbook(inputStream);
		ImageOrPrintOptions imgOptions = new ImageOrPrintOptions();
		Worksheet sheet = book.getWorksheets().get(0);
		ImageOrPrintOptions imgSaveOptions = new ImageOrPrintOptions();
		// With one page per sheet, image index 0 holds the whole first worksheet rather than its
		// first print page.
		imgSaveOptions.setImageFormat(ImageFormat.getPng());
		imgSaveOptions.setOnePagePerSheet(true);
		SheetRender sheetRender = new SheetRender(sheet, imgSaveOptions);
		
		ByteArrayOutputStream imageOutputStream = null;
		try {
			imageOutputStream = new ByteArrayOutputStream();
			sheetRender.toImage(0, imageOutputStream);
			AttachmentThumbnailHelper.resizeBufferedImage(imageOutputStream, bos);
		} finally {
			StreamUtils.CloseSafe(imageOutputStream);
		}

	}

	protected static void slideConvert(InputStream inputStream, OutputStream bos) throws Exception {

		Presentation presentation = new Presentation(inputStream);
		try {
		ISlide slide = presentation.getSlides().get_Item(0);

		// A scale of 1.0 on both axes gives the first slide at its native size. The resize step
		// then shrinks it.
		BufferedImage bufferedImage = slide.getThumbnail(1.0f, 1.0f);
		
		ByteArrayOutputStream imageOutputStream = null;
		try {
			imageOutputStream = new ByteArrayOutputStream();
			ImageIO.write(bufferedImage, "png", imageOutputStream);
			AttachmentThumbnailHelper.resizeBufferedImage(imageOutputStream, bos);
		} finally {
			StreamUtils.CloseSafe(imageOutputStream);
		}
		} finally {
			// The presentation is disposed in the outer finally, so its resources are freed even
			// if the thumbnail or the PNG encoding throws.
			presentation.dispose();
		}
	}

	protected static void imageConvert(InputStream inputStream, ByteArrayOutputStream bos) throws Exception {
		// The source file is decoded directly by ImageIO, with no intermediate PNG. A format
		// ImageIO cannot read decodes to null and nothing is written to bos.
		AttachmentThumbnailHelper.resizeBufferedImage(inputStream, bos);
	}

	protected static void unknownConvert(InputStream inputStream, OutputStream bos, String extension)  throws Exception {
		
		// Detection uses Aspose.Words. Any format it recognises goes to wordConvert. If it reports
		// UNKNOWN, a spreadsheet load is tried, then a presentation load.
		FileFormatInfo format = FileFormatUtil.detectFileFormat(inputStream);
		
		AttachmentThumbnailHelper.LOG.error(String.valueOf(format.getLoadFormat()));
		// UNKNOWN: format not recognized as a word-processing document
		if (format.getLoadFormat() == LoadFormat.UNKNOWN) {
			try {
				AttachmentThumbnailHelper.cellConvert(inputStream, bos);

			} catch (CellsException e1) {
				try {
					AttachmentThumbnailHelper.slideConvert(inputStream, bos);

				} catch (PptUnsupportedFormatException e) {
					// Reached when neither the spreadsheet nor the presentation loader accepts the
					// content. The localized message is filled with the name passed in as
					// extension.
					throw new SDKException(LocalizationMap.getString("LG_NOT_ALLOWED_ATTACHMENT_EXTENSION2", extension));
				}
			}
		} else {
			AttachmentThumbnailHelper.wordConvert(inputStream, bos);
		}
	}

	/**
	 * A null stream, or bytes ImageIO cannot decode, leave bos untouched.
	 */
	private static void resizeBufferedImage(final InputStream fis, OutputStream bos) throws IOException {
		
		if (null != fis) {
			BufferedImage pngBufferedImage = ImageIO.read(fis);
	
			if (null != pngBufferedImage) {				
					// Resize this new file...
					ICatalog catalog = OfficeLinksUtils.getOfficeLinkCatalog();
					// The width and height limits come from catalog user properties and default to
					// 200 and 300. Both are positive by default, so resizeImage scales to exactly
					// that box. For example, a 2480×3508 page becomes 200×300.
					int targetMaxWidth = catalog.getConfiguration().getIntegerUserProperty("com.jallera.kit.attachment.thumbnail.width", 200);
					int targetMaxHeight = catalog.getConfiguration().getIntegerUserProperty("com.jallera.kit.attachment.thumbnail.height", 300);
					
					BufferedImage pngResizeBufferedImage = AttachmentThumbnailHelper.resizeImage(pngBufferedImage, targetMaxWidth, targetMaxHeight);
					
					ImageIO.write(pngResizeBufferedImage, "png", bos);
			}
		}
	}
	/**
	 * Wraps the bytes captured from a converter in a stream so the same decode-and-resize path
	 * serves every converter.
	 */
	private static void resizeBufferedImage(ByteArrayOutputStream imageOutputStream, OutputStream bos) throws IOException {
		
		InputStream fis = null;
		try {
			fis = new ByteArrayInputStream(imageOutputStream.toByteArray());
			AttachmentThumbnailHelper.resizeBufferedImage(fis, bos);
		} finally {
			StreamUtils.CloseSafe(fis);
		}
	}
	private static String getConverterName(String fileName) {
		
		// The extension is the text after the last dot, lowercased, so "Report.Final.DOCX" gives
		// "docx" and the word converter. A name with no dot, or whose only dot is at index 0 such
		// as ".pdf", returns null.
		if ((StringUtils.isNotEmpty(fileName)) && (fileName.lastIndexOf(".") > 0)) {
			String extensionName = fileName.substring(
					fileName.lastIndexOf(".") + 1, fileName.length());
			extensionName = extensionName.toLowerCase();
			
			if (StringUtils.equals(CONVERTTER_PDF, extensionName)) {

				return CONVERTTER_PDF;

			} else if (StringUtils.equals("doc", extensionName)) {

				return CONVERTTER_WORD;

			} else if (StringUtils.equals("docx", extensionName)) {

				return CONVERTTER_WORD;

			} else if (StringUtils.equals("odt", extensionName)) {

				return CONVERTTER_WORD;

			} else if (StringUtils.equals("txt", extensionName)) {

				return CONVERTTER_WORD;

			} else if (StringUtils.equals("rtf", extensionName)) {

				return CONVERTTER_WORD;

			} else if (StringUtils.equals("html", extensionName)) {

				return CONVERTTER_WORD;

			} else if (StringUtils.equals("htm", extensionName)) {

				return CONVERTTER_WORD;

			} else if (StringUtils.equals("xml", extensionName)) {

				return CONVERTTER_WORD;

			} else if (StringUtils.equals("css", extensionName)) {

				return CONVERTTER_WORD;

			} else if (StringUtils.equals("js", extensionName)) {

				return CONVERTTER_WORD;

			} else if (StringUtils.equals("xls", extensionName)) {

				return CONVERTTER_CELL;

			} else if (StringUtils.equals("xlsx", extensionName)) {

				return CONVERTTER_CELL;

			} else if (StringUtils.equals("ods", extensionName)) {

				return CONVERTTER_CELL;

			} else if (StringUtils.equals("csv", extensionName)) {

				return CONVERTTER_CELL;

			} else if (StringUtils.equals("ppt", extensionName)) {

				return CONVERTTER_SLIDE;

			} else if (StringUtils.equals("pptx", extensionName)) {

				return CONVERTTER_SLIDE;

			} else if (StringUtils.equals("odp", extensionName)) {

				return CONVERTTER_SLIDE;

			} else if (StringUtils.equals("gif", extensionName)) {

				return CONVERTTER_IMAGE;

			} else if (StringUtils.equals("jpeg", extensionName)) {

				return CONVERTTER_IMAGE;

			} else if (StringUtils.equals("jpg", extensionName)) {

				return CONVERTTER_IMAGE;

			} else if (StringUtils.equals("png", extensionName)) {

				return CONVERTTER_IMAGE;

			} else if (StringUtils.equals("tiff", extensionName)) {

				return CONVERTTER_IMAGE;

			} else if (StringUtils.equals("tif", extensionName)) {

				return CONVERTTER_IMAGE;
				
			} else if (StringUtils.equals("bmp", extensionName)) {

				return CONVERTTER_IMAGE;

			} else if (StringUtils.equals("emf", extensionName)) {

				return CONVERTTER_IMAGE;

			} else if (StringUtils.equals("ico", extensionName)) {

				return CONVERTTER_IMAGE;

			} else if (StringUtils.equals("wmf", extensionName)) {

				return CONVERTTER_IMAGE;
			}
		}
		
		// Extensions not listed above also return null, and createThumbnail then skips the file.
		return null;
	}
	
	/**
	 * Scales an image to the given size; a size below 1 is derived from the
	 * other one, keeping the source aspect ratio.
	 * 
	 * @param sourceImage - The image to be scaled.
	 * @param width - The desired width, in pixels.
	 * @param height - The desired height, in pixels.
	 * @return a scaled version of the original <code>BufferedImage</code>.
	 */
	private static BufferedImage resizeImage(BufferedImage sourceImage, int width, int height) {
		
		BufferedImage bufferedScaled = null;
	    
	    // Example with a 1000×500 source, ratio 2.0. If width is 0 and height 300, width becomes
	    // (int)(600 + 0.4) = 600. If height is 0 and width 200, height becomes (int)(100 + 0.4) =
	    // 100. Adding 0.4 before truncating rounds up only fractions of 0.6 or more. If both sizes
	    // are at least 1, neither is changed and the ratio is not kept.
	    double ratio = (double)sourceImage.getWidth()/sourceImage.getHeight();
	    if (width < 1) {
	    	width = (int)((double)height*ratio+0.4d);
	    } else if (height < 1) {
	    	height = (int)((double)width/ratio+0.4d);
	    }
	    
	    Graphics2D graphic2d = null;
	    try {

			// Area averaging smooths the downscaled pixels. The TYPE_INT_RGB target has no alpha
			// channel, so transparency in the source is not kept.
			Image scaled = sourceImage.getScaledInstance(width, height, Image.SCALE_AREA_AVERAGING);
	
			bufferedScaled = new BufferedImage(scaled.getWidth(null),scaled.getHeight(null),BufferedImage.TYPE_INT_RGB);
	
			graphic2d = bufferedScaled.createGraphics();
			graphic2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
	
			graphic2d.drawImage(scaled, 0, 0,width, height, null);

	    } finally {
	    	graphic2d.dispose();
	    }

		return bufferedScaled;
	}

}
