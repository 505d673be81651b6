/*
 * Converts an attachment to PDF, choosing the conversion by the Aspose library that its extension
 * maps to, then optionally restricts the PDF's rights before handing the bytes to saveOutput.
 * treatment is the entry point: it checks the extension, writes the converted PDF into an
 * in-memory buffer, and wraps that buffer as the input of the next step. The per-library methods
 * all write to the OutputStream they are given. A file with no known library goes to
 * unknownConvert, which sniffs the content and tries Words, then Cells, then Slides.
 */
package com.jallera.kit.connectors.services.valuation;

import com.aspose.cells.CellsException;
import com.aspose.cells.Workbook;
import com.aspose.pdf.facades.DocumentPrivilege;
import com.aspose.pdf.facades.PdfFileSecurity;
import com.aspose.slides.PdfOptions;
import com.aspose.slides.PptUnsupportedFormatException;
import com.aspose.slides.Presentation;
import com.aspose.slides.SaveFormat;
import com.aspose.words.BreakType;
import com.aspose.words.ConvertUtil;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.FileFormatInfo;
import com.aspose.words.FileFormatUtil;
import com.aspose.words.LoadFormat;
import com.aspose.words.PageSetup;
import com.aspose.words.PdfSaveOptions;
import com.aspose.words.RelativeHorizontalPosition;
import com.aspose.words.RelativeVerticalPosition;
import com.aspose.words.WrapType;
import com.galtefen.vdoc.connectors.aspose.helpers.AsposeFileTypeHelper;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.connectors.services.valuation.base.AsposeServiceConnector;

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
 * Conversion of attachments to PDF
 */
public class ConversionService extends AsposeServiceConnector {

	/** Constants */
	private static final Logger LOG = Logger.getLogger(ConversionService.class);
	private static final long serialVersionUID = -8178157669269380483L;
	
	/** CST */
	public static final String FLD_OUTPUT_FILE_PERMISSIONS = "outpuFilePermissions";
	/**
	 * Names that may appear in the output permissions field; each one present removes the matching
	 * right from the generated PDF.
	 */
	public static final String PERMISSION_MODIFY_CONTENTS = "MODIFY_CONTENTS";
	public static final String PERMISSION_PRINTING = "PRINTING";
	public static final String PERMISSION_CONTENT_COPY = "CONTENT_COPY";
	
    /** Liste des extensions supportees */
    protected static final List<String> handledExtensions = CollectionUtils.intersection(authorizedExtensionsList, AsposeFileTypeHelper.getExtensionsByLibrary(new String[]{"word", "cell", "slide", "pdf"}));

	/**
	 * The same list drives the extension check in treatment and the list of accepted extensions
	 * shown in its error message.
	 */
	@Override
	protected List<String> getAuthorizedExtensions() { 
    	return handledExtensions;
    }
	
	@Override
	protected void treatment(IAttachment attachment, String inputFileName) throws Exception {
		
		// bis stays null until conversion is done; bos receives the converted PDF bytes.
		ByteArrayInputStream bis = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		String extension = AsposeFileTypeHelper.getExtensionFromFileName(inputFileName);
	    // The check runs before the attachment stream is opened, so a rejected extension never
	    // reads the content.
	    if (!getAuthorizedExtensions().contains(extension)) {
	         throw new SDKException(getStaticString("LG_NOT_ALLOWED_ATTACHMENT_EXTENSION2",
	                        new String[]{extension, StringUtils.concat(",", getAuthorizedExtensions())}));
	    }
		
		String outputFileName = getOutputFileName(attachment, "pdf");
		// The switch below dispatches on the library name returned for the lowercased extension;
		// the "word.img" name routes images through imageConvert.
		String libraryToUse = AsposeFileTypeHelper.getAsposeLibraryByFileExtension(extension.toLowerCase());
		try(InputStream inputStream = attachment.getInputStream()) {

            // A null library and an unlisted library name both end in unknownConvert, which may
            // still reject the file.
            if (libraryToUse == null) {
                unknownConvert(inputStream, bos, extension);
                
            } else {
                switch (libraryToUse) {
                case "word":
                    wordConvert(inputStream, bos);
                    break;
                case "cell":
                    cellConvert(inputStream, bos);
                    break;
                case "slide":
                    slideConvert(inputStream, bos);
                    break;
                case "word.img":
                    imageConvert(inputStream, bos);
                    break;

                default:
                	unknownConvert(inputStream, bos, extension);
                    break;
                }
            }
			
			// The bytes are copied out while the attachment stream is still open; everything after
			// works on this in-memory copy.
			bis = new ByteArrayInputStream(bos.toByteArray());
		}
		
		// Starting from allow-all, each listed name switches its right off: a selection holding
		// only PRINTING gives a PDF that still allows copy and modify but not print. A null or
		// empty selection skips this block and the PDF is saved as converted.
		Collection<String> permissions = CollectionUtils.cast(this.getServiceDefinition().getValue(FLD_OUTPUT_FILE_PERMISSIONS), String.class);
		if(permissions != null && !permissions.isEmpty()) {
			// Creation des titres d'acces
	        DocumentPrivilege privilege = DocumentPrivilege.getAllowAll();
	        privilege.setAllowCopy(!permissions.contains(PERMISSION_CONTENT_COPY));
	        privilege.setAllowPrint(!permissions.contains(PERMISSION_PRINTING));
	        privilege.setAllowModifyContents(!permissions.contains(PERMISSION_MODIFY_CONTENTS));
	        
	        // A fresh buffer is needed, since writing into the old one would append the secured
	        // PDF after the unsecured bytes.
	        bos = new ByteArrayOutputStream();
	        PdfFileSecurity fileSecurity = new PdfFileSecurity(bis, bos);
	        fileSecurity.setPrivilege(privilege);
	        // The secured PDF is only read from bos after close, so this call must come before the
	        // buffer is wrapped again.
	        fileSecurity.close();
	        
	        bis = new ByteArrayInputStream(bos.toByteArray());
		}
		
		// Ecriture sortie
		saveOutput(bis, outputFileName);
	}
	
	
	
	/**
	 * The two helper calls receive the service definition and run before saving, so whatever they
	 * change in the document is what reaches the PDF.
	 */
	protected void wordConvert(InputStream inputStream, OutputStream bos) throws IOException, Exception {
	    
	    Document doc = new Document(inputStream);
	    
	    // Traitement du document
	    ValuationServiceHelper.clearComments(getServiceDefinition(), doc);
	    ValuationServiceHelper.acceptAllRevisions(getServiceDefinition(), doc);
	    
	    PdfSaveOptions saveOptions = new PdfSaveOptions();
	    doc.save(bos, saveOptions);
	}
	
	/**
	 * When called from unknownConvert, a CellsException thrown here makes the caller try Slides
	 * next.
	 */
	protected void cellConvert(InputStream inputStream, OutputStream bos) throws IOException, Exception {
        
        Workbook doc = new Workbook(inputStream);
        
        com.aspose.cells.PdfSaveOptions saveOptions = new com.aspose.cells.PdfSaveOptions();
        doc.save(bos, saveOptions);
	}
	
    /**
     * dispose runs in finally so the presentation is released even if saving fails; unknownConvert
     * catches PptUnsupportedFormatException from this method to report an unsupported file.
     */
    protected void slideConvert(InputStream inputStream, OutputStream bos) throws IOException, Exception {
        
        Presentation doc = new Presentation(inputStream);
        try {
            PdfOptions saveOptions = new PdfOptions();
            doc.save(bos, SaveFormat.Pdf, saveOptions);
        } finally {
            doc.dispose();
        }
    }
	
	/**
	 * Builds a Words document with one page per image frame, so a multi-frame image yields a
	 * multi-page PDF.
	 */
	protected void imageConvert(InputStream inputStream, ByteArrayOutputStream bos) throws IOException, Exception {

        Document doc = new Document();
        DocumentBuilder builder = new DocumentBuilder(doc);


        ImageInputStream iis = ImageIO.createImageInputStream(inputStream);
        ImageReader reader = null;
        try {
            reader = ImageIO.getImageReaders(iis).next();
            reader.setInput(iis, false);
            // Passing true makes the reader scan the whole stream to count the frames.
            int framesCount = reader.getNumImages(true);
            for (int frameIdx = 0; frameIdx < framesCount; frameIdx++) {
                //Add a new page but not for the first frame (the new page must be added before inserting an image).
                if (frameIdx != 0)
                    builder.insertBreak(BreakType.SECTION_BREAK_NEW_PAGE);

                // Select the active frame.
                BufferedImage frame = reader.read(frameIdx);

                //We want the page to have the same dimensions as the image, so convert the image size from pixels to points.
                PageSetup ps = builder.getPageSetup();
                // Page size is set before inserting, since the image is then stretched to the
                // page's width and height.
                ps.setPageWidth(ConvertUtil.pixelToPoint(frame.getWidth()));
                ps.setPageHeight(ConvertUtil.pixelToPoint(frame.getHeight()));

                // Insert the current frame to the document.
                builder.insertImage(
                        frame,
                        RelativeHorizontalPosition.PAGE, 0,
                        RelativeVerticalPosition.PAGE, 0,
                        ps.getPageWidth(), ps.getPageHeight(),
                        WrapType.NONE);
            }
        }finally {

            // The reader is disposed only inside the check on iis, after the image stream is
            // closed.
            if (iis != null) {
                iis.close();
                if (reader != null) {
                    reader.dispose();
                }
            }
        }

        // The PDF is written only after all frames are placed.
        doc.save(bos, new PdfSaveOptions());
    }
	
	/**
	 * The whole stream is buffered because the content may be parsed up to three times, each time
	 * from a new ByteArrayInputStream.
	 */
	protected void unknownConvert(InputStream inputStream, OutputStream bos, String extension) throws IOException, Exception {
	    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	    byte[] chunk = new byte[8192];
	    int read;
	    while ((read = inputStream.read(chunk)) != -1) {
	        buffer.write(chunk, 0, read);
	    }
	    byte[] content = buffer.toByteArray();
	    FileFormatInfo format = FileFormatUtil.detectFileFormat(new ByteArrayInputStream(content));
	    // Logs the detected load format at error level on every call.
	    LOG.error(String.valueOf(format.getLoadFormat()));
        // Only UNKNOWN leaves Words; any other detected format goes to wordConvert. Cells is tried
        // first, then Slides; if both reject the content the same not-allowed message as treatment
        // is thrown. Exceptions of other types propagate unchanged.
        if (format.getLoadFormat() == LoadFormat.UNKNOWN) {
            try {
                cellConvert(new ByteArrayInputStream(content), bos);
            } catch (CellsException e) {
                try {
                    slideConvert(new ByteArrayInputStream(content), bos);
                } catch (PptUnsupportedFormatException e2) {
                    throw new SDKException(getStaticString("LG_NOT_ALLOWED_ATTACHMENT_EXTENSION2",
                            new String[]{extension, StringUtils.concat(",", getAuthorizedExtensions())}));
                }
            }
        } else {
            wordConvert(new ByteArrayInputStream(content), bos);
        }
	}

}
