/* Stand-in for Aspose (an office renderer and converter), which is not available here: the control characters that stand in a Word document's text. */
package com.aspose.words;

/** Characters with a meaning in a document's text. */
public final class ControlChar {

	/** A line break inside a paragraph, written {br} in the plain form. */
	public static final String LINE_BREAK = "\u000b";

	/** A page break, written {page} in the plain form. */
	static final String PAGE_BREAK = "\f";

	/** The end of a paragraph, as it stands in a range's text. */
	static final String PARAGRAPH_BREAK = "\r";

	private ControlChar() {
	}
}
