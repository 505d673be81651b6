/* Replacement for the maker's office viewer library, which is not available here: the office service: a document added is turned
 * into PDF by the Aspose stand-in (Word, Excel or PowerPoint in its plain form; a PDF as it is) and kept under its id in the
 * folder target/example/office. */
package com.jallera.engineering.services;

import com.aspose.cells.FileFormatType;
import com.aspose.cells.Workbook;
import com.aspose.slides.Presentation;
import com.aspose.words.Document;
import com.aspose.words.SaveFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

public class OfficeService {

	private static final OfficeService INSTANCE = new OfficeService();

	/** Where the converted documents are kept. */
	private final Path folder = Path.of("target/example/office");

	public static OfficeService getInstance() {
		return INSTANCE;
	}

	/** Converts the file to PDF and keeps it; its id, or null when the file is no office document the converter reads. */
	public String addDocument(File file) {
		String name = file.getName().toLowerCase();
		String extension = name.substring(name.lastIndexOf('.') + 1);
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try (InputStream in = Files.newInputStream(file.toPath())) {
			switch (extension) {
				case "pdf":
					in.transferTo(pdf);
					break;
				case "xls":
				case "xlsx":
				case "ods":
				case "csv":
					new Workbook(in).save(pdf, FileFormatType.PDF);
					break;
				case "ppt":
				case "pptx":
				case "odp":
					new Presentation(in).save(pdf, com.aspose.slides.SaveFormat.Pdf);
					break;
				default:
					new Document(in).save(pdf, SaveFormat.PDF);
					break;
			}
			String documentId = UUID.randomUUID().toString();
			Files.createDirectories(folder);
			Files.write(folder.resolve(documentId + ".pdf"), pdf.toByteArray());
			standin.Store.get().record("office service converted " + file.getName() + " to PDF " + documentId);
			return documentId;
		}
		catch (IllegalArgumentException e) {
			return null;
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** True once the PDF of the document is there. */
	public boolean checkDocumentAvailability(String documentId) {
		return documentId != null && Files.exists(folder.resolve(documentId + ".pdf"));
	}

	/** The PDF of the document. */
	public Path getDocument(String documentId) {
		return folder.resolve(documentId + ".pdf");
	}
}
