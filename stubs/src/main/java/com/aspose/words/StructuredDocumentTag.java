/* Stand-in for Aspose (an office renderer and converter), which is not available here: a content control of a Word document, around blocks or inline content (see Node; written in the plain form as told in com.aspose.standin.PlainForm). */
package com.aspose.words;

/** A content control with its tag and title; inline ones sit in paragraphs, block ones hold blocks. */
public class StructuredDocumentTag extends CompositeNode {

	private final String tag;
	private final String title;
	private final boolean inline;

	StructuredDocumentTag(final String tag, final String title, final boolean inline) {
		this.tag = tag;
		this.title = title;
		this.inline = inline;
	}

	private int sdtType = SdtType.RICH_TEXT;
	private String dateDisplayFormat;
	private int dateStorageFormat;

	/** The kind of control, one of SdtType. */
	public int getSdtType() {
		return this.sdtType;
	}

	void setSdtType(final int sdtType) {
		this.sdtType = sdtType;
	}

	/** The tag that names the control. */
	public String getTag() {
		return this.tag;
	}

	/** How a date control shows its date (a date pattern). */
	public void setDateDisplayFormat(final String value) {
		this.dateDisplayFormat = value;
	}

	public String getDateDisplayFormat() {
		return this.dateDisplayFormat;
	}

	/** How a date control keeps its date. */
	public void setDateStorageFormat(final int value) {
		this.dateStorageFormat = value;
	}

	String tag() {
		return this.tag;
	}

	String title() {
		return this.title;
	}

	/** True for a control inside a paragraph, false for one around blocks. */
	boolean isInline() {
		return this.inline;
	}

	@Override
	int nodeType() {
		return NodeType.STRUCTURED_DOCUMENT_TAG;
	}

	@Override
	Node copy() {
		final StructuredDocumentTag copy = new StructuredDocumentTag(this.tag, this.title, this.inline);
		copy.setSdtType(this.sdtType);
		return copy;
	}
}
