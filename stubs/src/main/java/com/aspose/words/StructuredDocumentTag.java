/* Stand-in for Aspose (an office renderer and converter), which is not available here: a content control of a Word document, around blocks or inline content (see Node; written in the plain form as told in com.aspose.standin.PlainForm). */
package com.aspose.words;

/** A content control with its tag and title; inline ones sit in paragraphs, block ones hold blocks. */
class StructuredDocumentTag extends CompositeNode {

	private final String tag;
	private final String title;
	private final boolean inline;

	StructuredDocumentTag(final String tag, final String title, final boolean inline) {
		this.tag = tag;
		this.title = title;
		this.inline = inline;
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
}
