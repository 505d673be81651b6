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

	private void insert(final Node node) {
		if (this.anchor != null && this.anchor.parent() != this.container) {
			throw new IllegalStateException("The builder's position is no longer in the document.");
		}
		this.container.insertAfter(node, this.anchor);
		this.anchor = node;
	}
}
