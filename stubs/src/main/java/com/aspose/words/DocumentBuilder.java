/* Stand-in for Aspose (an office renderer and converter), which is not available here: inserts content into a Word document's tree (see Node) at a cursor, which moves after what it inserts. */
package com.aspose.words;

import com.aspose.standin.PlainForm;

import java.awt.image.BufferedImage;

/**
 * A cursor in a document and the formatting of what it inserts. The cursor sits after a node of a
 * paragraph (or of an inline content control), or at the start of one; it starts at the start of the
 * document's first paragraph.
 */
public class DocumentBuilder {

	/** Pixels per inch that an inserted image is taken to have. */
	private static final double IMAGE_RESOLUTION = 96;

	private final Document document;
	private final Font font = new Font();
	private CompositeNode container;
	private Node anchor;

	/** A builder at the start of the document. */
	public DocumentBuilder(final Document doc) {
		this.document = doc;
		this.container = doc.firstParagraph();
		this.anchor = null;
	}

	/** The formatting that inserted text gets. */
	public Font getFont() {
		return this.font;
	}

	/**
	 * Moves the cursor right after the start of the bookmark of that name (the name compared exactly,
	 * then regardless of case), so that what is inserted next goes inside the bookmark, before its
	 * text. Returns false, without moving, when there is no such bookmark.
	 */
	public boolean moveToBookmark(final String bookmarkName) {
		BookmarkStart found = null;
		for (final Node node : Node.documentOrder(this.document)) {
			if (node instanceof BookmarkStart) {
				final String name = ((BookmarkStart) node).name();
				if (name.equals(bookmarkName)) {
					found = (BookmarkStart) node;
					break;
				}
				if (found == null && name.equalsIgnoreCase(bookmarkName)) {
					found = (BookmarkStart) node;
				}
			}
		}
		if (found == null) {
			return false;
		}
		this.container = found.parent();
		this.anchor = found;
		return true;
	}

	/**
	 * Inserts a picture at the cursor, shown at its size in pixels taken at 96 pixels an inch. The
	 * picture is kept as PNG.
	 */
	public void insertImage(final BufferedImage image) {
		if (image == null) {
			throw new IllegalArgumentException("No image given.");
		}
		final double toPoints = 72 / IMAGE_RESOLUTION;
		insert(new Shape(PlainForm.png(image), image.getWidth() * toPoints, image.getHeight() * toPoints));
	}

	/**
	 * Inserts a HYPERLINK field at the cursor: its code names the target (a URL, or with isBookmark a
	 * bookmark of the document, "\l"), its result is displayText in the builder's current font.
	 */
	public void insertHyperlink(final String displayText, final String urlOrBookmark, final boolean isBookmark) {
		if (urlOrBookmark == null || urlOrBookmark.isEmpty()) {
			throw new IllegalArgumentException("A hyperlink needs a target.");
		}
		final String target = "\"" + urlOrBookmark.replace("\"", "\\\"") + "\"";
		insert(new FieldStart("HYPERLINK " + (isBookmark ? "\\l " : "") + target));
		if (displayText != null && !displayText.isEmpty()) {
			insert(new Run(displayText, this.font.styleName()));
		}
		insert(new FieldEnd());
	}

	/** The document the builder writes in. */
	public Document getDocument() {
		return this.document;
	}

	/**
	 * Moves the cursor to the bookmark: to its start (isStart) or its end, before the mark or after
	 * it (isAfter). Returns false, without moving, when there is no such bookmark.
	 */
	public boolean moveToBookmark(final String bookmarkName, final boolean isStart, final boolean isAfter) {
		for (final Node node : Node.documentOrder(this.document)) {
			final boolean match = isStart ? node instanceof BookmarkStart && ((BookmarkStart) node).name().equalsIgnoreCase(bookmarkName)
					: node instanceof BookmarkEnd && ((BookmarkEnd) node).name().equalsIgnoreCase(bookmarkName);
			if (match) {
				this.container = node.getParentNode();
				this.anchor = isAfter ? node : node.getPreviousSibling();
				return true;
			}
		}
		return false;
	}

	/** Moves the cursor to an inline node (before it) or to the end of a paragraph. */
	public void moveTo(final Node node) {
		if (node instanceof Paragraph) {
			this.container = (Paragraph) node;
			this.anchor = ((Paragraph) node).getLastChild();
		} else {
			this.container = node.getParentNode();
			this.anchor = node.getPreviousSibling();
		}
	}

	/** The node right after the cursor, or null at the end of its paragraph. */
	public Node getCurrentNode() {
		if (this.anchor == null) {
			return this.container.getFirstChild();
		}
		return this.anchor.getNextSibling();
	}

	/**
	 * Moves the cursor to the first merge field of that name (regardless of case) and removes the
	 * field, so that what is inserted next takes its place. Returns false when there is none.
	 */
	public boolean moveToMergeField(final String fieldName) {
		final FieldStart field = MailMerge.find(this.document, fieldName.toLowerCase(java.util.Locale.ROOT));
		if (field == null) {
			return false;
		}
		this.container = field.getParentNode();
		this.anchor = field.getPreviousSibling();
		MailMerge.removeField(field);
		return true;
	}

	/** Inserts a text at the cursor, in the builder's font. */
	public void write(final String text) {
		if (text != null && !text.isEmpty()) {
			insert(new Run(text, this.font.styleName()));
		}
	}

	/** Inserts the text of an HTML fragment at the cursor: its tags left out, its entities read (a no-break space for &nbsp;). */
	public void insertHtml(final String html) {
		write(html.replaceAll("<[^>]*>", "").replace("&nbsp;", "\u00a0").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&"));
	}

	/** Inserts a break: a page break in the text, or a new section (a new page) after the cursor's paragraph. */
	public void insertBreak(final int breakType) {
		if (breakType == BreakType.PAGE_BREAK) {
			write(ControlChar.PAGE_BREAK);
			return;
		}
		final Section current = (Section) this.container.getAncestor(NodeType.SECTION);
		final Section section = new Section();
		this.document.insertAfter(section, current);
		final Paragraph paragraph = new Paragraph();
		section.body().append(paragraph);
		this.container = paragraph;
		this.anchor = null;
	}

	/** The page setup of the cursor's section. */
	public PageSetup getPageSetup() {
		final Section section = (Section) this.container.getAncestor(NodeType.SECTION);
		return section.pageSetup();
	}

	/** Inserts a picture at the cursor, shown width x height points (the position and wrapping are not kept by the plain form). */
	public void insertImage(final BufferedImage image, final int horzPos, final double left, final int vertPos, final double top, final double width,
			final double height, final int wrapType) {
		if (image == null) {
			throw new IllegalArgumentException("No image given.");
		}
		insert(new Shape(PlainForm.png(image), width, height));
	}

	private void insert(final Node node) {
		if (this.anchor != null && this.anchor.parent() != this.container) {
			throw new IllegalStateException("The builder's position is no longer in the document.");
		}
		this.container.insertAfter(node, this.anchor);
		this.anchor = node;
	}
}
