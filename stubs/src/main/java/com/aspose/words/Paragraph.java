/* Stand-in for Aspose (an office renderer and converter), which is not available here: a paragraph of a Word document, made of runs, bookmark ends, fields, comments, pictures and inline content controls (see Node; written in the plain form as told in com.aspose.standin.PlainForm). */
package com.aspose.words;

/** A paragraph: its children are inline nodes; its text ends with a paragraph mark. */
public class Paragraph extends CompositeNode {

	private final ParagraphFormat paragraphFormat = new ParagraphFormat();

	Paragraph() {
	}

	/** A new empty paragraph, for the document. */
	public Paragraph(final Document doc) {
	}

	/** The runs of text of the paragraph. */
	public NodeCollection getRuns() {
		return getChildNodes(NodeType.RUN, false);
	}

	public ParagraphFormat getParagraphFormat() {
		return this.paragraphFormat;
	}


	@Override
	String text() {
		return super.text() + "\r";
	}

	@Override
	int nodeType() {
		return NodeType.PARAGRAPH;
	}

	@Override
	Node copy() {
		return new Paragraph();
	}
}
