/*
 * Turns one attachment into a PDF with the Aspose libraries. treatment checks the extension and
 * picks a converter from the library that AsposeFileTypeHelper maps the extension to. It writes
 * the PDF into memory, optionally restricts its rights, and passes the bytes to saveOutput under
 * the attachment's output name with a pdf extension. The Word, Cells and Slides converters load
 * the input directly. imageConvert lays each image frame out as a page of a new Word document, and
 * unknownConvert buffers the bytes and tries formats in turn. Every stage passes data through
 * byte-array streams, so the whole document is held in memory.
 */
package com.jallera.kit.connectors.treatments.valuation;

import com.aspose.cells.CellsException;
import com.aspose.cells.Workbook;
import com.aspose.pdf.facades.DocumentPrivilege;
import com.aspose.pdf.facades.PdfFileSecurity;
import com.aspose.slides.PdfOptions;
import com.aspose.slides.PptUnsupportedFormatException;
import com.aspose.slides.Presentation;
import com.aspose.words.ConvertUtil;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.FileFormatInfo;
import com.aspose.words.FileFormatUtil;
import com.aspose.words.LoadFormat;
import com.aspose.words.PageSetup;
import com.aspose.words.PdfSaveOptions;
import com.galtefen.vdoc.connectors.aspose.helpers.AsposeFileTypeHelper;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.connectors.treatments.valuation.base.AsposeTreatmentConnector;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Converts attachments to PDF with Aspose. **/
public class ConversionTreatment extends AsposeTreatmentConnector {

	/** LOGGER. */
	private static final Logger LOG = Logger.getLogger(ConversionTreatment.class);
	/**
	 * permissions res file fields.
	 */
	public static final String FLD_OUTPUT_FILE_PERMISSIONS = "outpuFilePermissions";
	/**
	 * permissions res file values.
	 */
	public static final String PERMISSION_MODIFY_CONTENTS = "MODIFY_CONTENTS";
	/**
	 * These values name rights to withhold. Each value selected in the output permissions field
	 * turns the matching right off in the resulting PDF.
	 */
	public static final String PERMISSION_PRINTING = "PRINTING";
	public static final String PERMISSION_CONTENT_COPY = "CONTENT_COPY";

	/**
	 * Computed once when the class loads, this list accepts only extensions that are both in the
	 * inherited authorized list and handled by the word, cell, slide or pdf libraries.
	 */
	protected static final List<String> handledExtensions = CollectionUtils.intersection(authorizedExtensionsList,
			AsposeFileTypeHelper.getExtensionsByLibrary(new String[] { "word", "cell", "slide", "pdf" }));

	@Override
	protected void treatment(final IAttachment attachment, final String inputFileName) throws Exception {
		ByteArrayInputStream bis = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		final String extension = AsposeFileTypeHelper.getExtensionFromFileName(inputFileName);
		// The extension is checked before any stream is opened. The error message lists every
		// accepted extension, joined by commas.
		if (!getAuthorizedExtensions().contains(extension)) {
			throw new SDKException(getStaticString("LG_NOT_ALLOWED_ATTACHMENT_EXTENSION2",
					new String[] { extension, StringUtils.concat(",", getAuthorizedExtensions()) }));
		}
		final String outputFileName = this.getOutputFileName(attachment, "pdf");

		// Get the specific library to use, for the configured output
		String libraryToUse = AsposeFileTypeHelper.getAsposeLibraryByFileExtension(extension.toLowerCase());
		// retrieve the inputStream regarding the selected version.
		try (InputStream inputStream = attachment.getInputStream()) {

			// An extension with no library, and any library name without a case below, both fall
			// back to format detection in unknownConvert.
			if (libraryToUse == null) {
				// the extension is not recognized
				this.unknownConvert(inputStream, bos, extension);
			} else {

				switch (libraryToUse) {
				case "word":
					this.wordConvert(inputStream, bos);
					break;

				case "cell":
					this.cellConvert(inputStream, bos);
					break;

				case "slide":
					this.slideConvert(inputStream, bos);
					break;
				case "word.img":
					this.imageConvert(inputStream, bos);
					break;
				default:
					this.unknownConvert(inputStream, bos, extension);
					break;
				}
			}

			// The converted PDF bytes are wrapped for reading, so the permission step or
			// saveOutput can consume them.
			bis = new ByteArrayInputStream(bos.toByteArray());

		}

		/**
		 * Set permissions. Get them with the corresponding multiselect res file
		 * field
		 */
		final Collection<String> permissions = CollectionUtils.cast(this.getTreatmentDefinition().getValue(FLD_OUTPUT_FILE_PERMISSIONS), String.class);

		if (permissions != null && !permissions.isEmpty()) {
			// Starting from allow-all means only the selected rights are removed. For example,
			// selecting PRINTING alone denies printing but keeps copying and editing. With no
			// selection this block is skipped and the PDF keeps the converter's default rights.
			final DocumentPrivilege privilege = DocumentPrivilege.getAllowAll();

			privilege.setAllowCopy(!permissions.contains(PERMISSION_CONTENT_COPY));

			privilege.setAllowPrint(!permissions.contains(PERMISSION_PRINTING));

			privilege.setAllowModifyContents(!permissions.contains(PERMISSION_MODIFY_CONTENTS));

			// A fresh output stream is needed because PdfFileSecurity reads the current PDF from
			// bis and writes the restricted copy to bos. The bytes are taken only after close.
			bos = new ByteArrayOutputStream();
			final PdfFileSecurity fileSecurity = new PdfFileSecurity(bis, bos);

			fileSecurity.setPrivilege(privilege);

			fileSecurity.close();
			bis = new ByteArrayInputStream(bos.toByteArray());
		}
		this.saveOutput(bis, outputFileName);
	}

	@Override
	protected List<String> getAuthorizedExtensions() {
		return handledExtensions;
	}

	/**
	 * @param inputStream
	 * @param bos
	 * @throws IOException
	 * @throws Exception
	 */
	protected void wordConvert(final InputStream inputStream, final OutputStream bos) throws IOException, Exception {
		final Document doc = new Document(inputStream);
		// Comments are removed and tracked revisions accepted before saving, so the PDF shows the
		// final text without review markup.
		clearComments(doc);
		acceptAllRevisions(doc);
		final PdfSaveOptions saveOptions = new PdfSaveOptions();
		doc.save(bos, saveOptions);
	}

	/**
	 * @param inputStream
	 * @param bos
	 * @throws IOException
	 * @throws Exception
	 */
	protected void cellConvert(final InputStream inputStream, final OutputStream bos) throws IOException, Exception {
		final Workbook doc = new Workbook(inputStream);
		final com.aspose.cells.PdfSaveOptions saveOptions = new com.aspose.cells.PdfSaveOptions();
		doc.save(bos, saveOptions);
	}

	/**
	 * @param inputStream
	 * @param bos
	 * @throws IOException
	 * @throws Exception
	 */
	protected void slideConvert(final InputStream inputStream, final OutputStream bos) throws IOException, Exception {
		final Presentation doc = new Presentation(inputStream);
		try {
			final PdfOptions saveOptions = new PdfOptions();

			doc.save(bos, com.aspose.slides.SaveFormat.Pdf, saveOptions);
		} finally {
			// The presentation is disposed in finally so its resources are released even when
			// saving fails.
			doc.dispose();
		}
	}

	/**
	 * @param inputStream
	 * @param bos
	 * @throws IOException
	 * @throws Exception
	 */
	protected void imageConvert(final InputStream inputStream, final ByteArrayOutputStream bos) throws IOException, Exception {
		final Document doc = new Document();
		final DocumentBuilder builder = new DocumentBuilder(doc);
		final ImageInputStream iis = ImageIO.createImageInputStream(inputStream);
		final ImageReader reader;
		try {
			// For an unrecognised image format the reader iterator is empty and next throws. The
			// image stream is closed before that exception is rethrown.
			reader = ImageIO.getImageReaders(iis).next();
		} catch (final RuntimeException e) {
			if (iis != null) {
				iis.close();
			}
			throw e;
		}
		reader.setInput(iis, false);
		try {
			// Passing true lets the reader scan the whole input to count its frames, so a
			// multi-frame image gives one page per frame.
			final int framesCount = reader.getNumImages(true);
			for (int frameIdx = 0; frameIdx < framesCount; frameIdx++) {
				// A break is inserted before every frame except the first, so each frame starts on
				// a new page.
				if (frameIdx != 0) {
					builder.insertBreak(5);
				}
				final BufferedImage image = reader.read(frameIdx);
				final PageSetup ps = builder.getPageSetup();
				// The page is sized to the frame's pixel dimensions converted to points, and the
				// image is inserted at that full page size.
				ps.setPageWidth(ConvertUtil.pixelToPoint(image.getWidth()));
				ps.setPageHeight(ConvertUtil.pixelToPoint(image.getHeight()));
				builder.insertImage(image, 1, 0, 1, 0, ps.getPageWidth(), ps.getPageHeight(),
						3);

			}
		} finally {
			if (iis != null) {
				iis.close();
				reader.dispose();
			}
		}
		doc.save(bos, new PdfSaveOptions());
	}

	/**
	 * @param inputStream
	 * @param bos
	 * @param extension
	 * @throws IOException
	 * @throws Exception
	 */
	protected void unknownConvert(final InputStream inputStream, final OutputStream bos, final String extension) throws IOException, Exception {
		// The input is read fully into memory in 8192-byte chunks, because the same bytes may be
		// parsed up to three times, each time from a new ByteArrayInputStream.
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		final byte[] chunk = new byte[8192];
		int read;
		while ((read = inputStream.read(chunk)) != -1) {
			buffer.write(chunk, 0, read);
		}
		final byte[] content = buffer.toByteArray();
		// Detection uses Aspose.Words, so only formats that library recognises avoid the UNKNOWN
		// branch.
		final FileFormatInfo format = FileFormatUtil.detectFileFormat(new ByteArrayInputStream(content));
		LOG.error(String.valueOf(format.getLoadFormat()));
		if (format.getLoadFormat() == LoadFormat.UNKNOWN) {
			/*
			 * Format not detected as a word document: try as a cell document,
			 * then as a slide document.
			 */
			try {
				// Spreadsheet loading is tried first, and a CellsException moves on to
				// presentation loading. A PptUnsupportedFormatException from that second attempt
				// ends in the same not-allowed-extension error as the check in treatment.
				this.cellConvert(new ByteArrayInputStream(content), bos);
			} catch (final CellsException e) {
				try {
					this.slideConvert(new ByteArrayInputStream(content), bos);
				} catch (final PptUnsupportedFormatException e2) {
					throw new SDKException(getStaticString("LG_NOT_ALLOWED_ATTACHMENT_EXTENSION2",
							new String[] { extension, StringUtils.concat(",", getAuthorizedExtensions()) }));
				}
			}
		} else {
			// Any detected format other than UNKNOWN is converted as a Word document.
			this.wordConvert(new ByteArrayInputStream(content), bos);
		}
	}
}
