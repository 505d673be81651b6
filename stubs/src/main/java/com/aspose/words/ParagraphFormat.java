/* Stand-in for Aspose (an office renderer and converter), which is not available here: the formatting of a Word paragraph (its alignment). */
package com.aspose.words;

/** A paragraph's formatting: its alignment, one of ParagraphAlignment. */
public class ParagraphFormat {

	private int alignment = ParagraphAlignment.LEFT;

	ParagraphFormat() {
	}

	public int getAlignment() {
		return this.alignment;
	}

	public void setAlignment(final int value) {
		this.alignment = value;
	}
}
