/* Stand-in for Aspose (an office renderer and converter), which is not available here: a reviewer's comment of a Word document (see Node; written in the plain form as told in com.aspose.standin.PlainForm). */
package com.aspose.words;

/** A comment anchored in a paragraph; its text is not part of the document's text. */
class Comment extends Node {

	private final String commentText;

	Comment(final String commentText) {
		this.commentText = commentText;
	}

	String commentText() {
		return this.commentText;
	}

	@Override
	int nodeType() {
		return NodeType.COMMENT;
	}

	@Override
	Node copy() {
		return new Comment(this.commentText);
	}
}
