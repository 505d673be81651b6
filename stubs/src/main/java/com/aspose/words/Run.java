/* Stand-in for Aspose (an office renderer and converter), which is not available here: a run of text of a Word document, in one character style (see Node; written in the plain form as told in com.aspose.standin.PlainForm). */
package com.aspose.words;

/** A run of text; a null style is the default one. */
public class Run extends Node {

	private String text;
	private final String styleName;

	/** An empty run, for the document. */
	public Run(final Document doc) {
		this(doc, "");
	}

	/** A run of that text, for the document. */
	public Run(final Document doc, final String text) {
		this(text, null);
	}

	Run(final String text, final String styleName) {
		this.text = text;
		this.styleName = styleName;
	}

	@Override
	String text() {
		return this.text;
	}

	public void setText(final String text) {
		this.text = text;
	}

	/** The character style name, or null for the default one. */
	String styleName() {
		return this.styleName;
	}

	@Override
	int nodeType() {
		return NodeType.RUN;
	}

	@Override
	Node copy() {
		return new Run(this.text, this.styleName);
	}
}
