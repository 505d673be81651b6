/* Stand-in for Aspose (an office renderer and converter), which is not available here: a Word document, a tree of nodes (see Node) loaded from and saved to the plain form described in com.aspose.standin.PlainForm, and converted to PDF or to a page image. */
package com.aspose.words;

import com.aspose.standin.Canvas;
import com.aspose.standin.PageModel;
import com.aspose.standin.PlainForm;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** A Word document: sections of paragraphs and tables. */
public class Document extends CompositeNode {

	/**
	 * Loads a document from a stream, which stays open: the plain WORD form, or a UTF-8 text without
	 * the header (a paragraph a line). Anything else is refused with an IllegalArgumentException, and
	 * the stream is given back where it was when it allows it.
	 */
	/** Loads a document from a file (see Document(InputStream)). */
	public Document(final String fileName) throws java.io.IOException {
		this(readFile(fileName));
	}

	private static InputStream readFile(final String fileName) throws java.io.IOException {
		return new java.io.ByteArrayInputStream(java.nio.file.Files.readAllBytes(java.nio.file.Path.of(fileName)));
	}

	/** A new document: one section holding one empty paragraph. */
	public Document() {
		this.originalLoadFormat = LoadFormat.PLAIN_WORD;
		firstParagraph();
	}

	private final MailMerge mailMerge = new MailMerge(this);
	private int originalLoadFormat = LoadFormat.PLAIN_WORD;

	/** The mail merge of the document. */
	public MailMerge getMailMerge() {
		return this.mailMerge;
	}

	/** The format the document was loaded from (a LoadFormat, whose numbers are those of SaveFormat): the plain WORD form is saved back as it came. */
	public int getOriginalLoadFormat() {
		return this.originalLoadFormat;
	}

	/** Keeps every tracked change: the plain form holds no tracked changes, so the content stays as it is. */
	public void acceptAllRevisions() {
	}

	/** Updates the fields' results: merge fields and hyperlinks keep the result they show. */
	public void updateFields() {
	}

	/** Saves as PDF with the options (see save(stream, SaveFormat.PDF)). */
	public void save(final OutputStream stream, final PdfSaveOptions saveOptions) {
		save(stream, SaveFormat.PDF);
	}

	@Override
	Node copy() {
		final Document copy = new Document();
		copy.removeAllChildren();
		return copy;
	}

	public Document(final InputStream stream) {
		final PlainForm.Source source = PlainForm.read(stream);
		if (source.kind() == PlainForm.Kind.WORD) {
			this.originalLoadFormat = LoadFormat.PLAIN_WORD;
			WordForm.read(source.body(), this);
		} else if (source.isHeaderlessText()) {
			this.originalLoadFormat = LoadFormat.TEXT;
			WordForm.readText(source.lines(), this);
		} else {
			source.giveBack();
			throw new IllegalArgumentException("The Word loader of this stand-in reads the plain WORD form or a text; this is " + source.describe() + ".");
		}
	}

	@Override
	int nodeType() {
		return NodeType.DOCUMENT;
	}

	/** The range of the whole document. */
	public Range getRange() {
		return new Range(this);
	}

	/**
	 * Saves the document to a stream, which stays open. PDF (SaveFormat.PDF) writes its pages in the
	 * plain form's PDF part; no other format is served yet.
	 */
	public void save(final OutputStream stream, final int saveFormat) {
		if (saveFormat == SaveFormat.DOC || saveFormat == SaveFormat.DOCX || saveFormat == SaveFormat.ODT || saveFormat == LoadFormat.TEXT) {
			WordForm.write(this, stream);
			return;
		}
		if (saveFormat != SaveFormat.PDF) {
			throw new IllegalArgumentException("Save format " + saveFormat + " is not served by this stand-in's Word documents (PDF is " + SaveFormat.PDF + ").");
		}
		WordLayout.pages(this).write(stream);
	}

	/** Saves an image of the first page of the options' range (PNG, 96 dpi) to a stream, which stays open. */
	public void save(final OutputStream stream, final ImageSaveOptions saveOptions) {
		final List<PageModel.Page> pages = WordLayout.pages(this).pages();
		if (saveOptions.pageIndex() >= pages.size()) {
			throw new IllegalArgumentException("Page index " + saveOptions.pageIndex() + " is past the document's " + pages.size() + " page(s).");
		}
		Canvas.writePng(Canvas.renderPage(pages.get(saveOptions.pageIndex()), ImageSaveOptions.RESOLUTION, saveOptions.useHighQualityRendering()), stream);
	}

	/** The first paragraph of the document, made when there is none. */
	Paragraph firstParagraph() {
		for (final Node node : documentOrder(this)) {
			if (node instanceof Paragraph) {
				return (Paragraph) node;
			}
		}
		Section section = null;
		for (final Node child : children()) {
			section = (Section) child;
			break;
		}
		if (section == null) {
			section = new Section();
			append(section);
		}
		final Paragraph paragraph = new Paragraph();
		section.body().append(paragraph);
		return paragraph;
	}
}
