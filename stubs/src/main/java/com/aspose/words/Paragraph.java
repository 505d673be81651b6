/* Stand-in for Aspose (an office renderer and converter), which is not available here: a paragraph of a Word document, made of runs, bookmark ends, fields, comments, pictures and inline content controls (see Node; written in the plain form as told in com.aspose.standin.PlainForm). */
package com.aspose.words;

/** A paragraph: its children are inline nodes; its text ends with a paragraph mark. */
class Paragraph extends CompositeNode {

	@Override
	String text() {
		return super.text() + "\r";
	}

	@Override
	int nodeType() {
		return NodeType.PARAGRAPH;
	}
}
