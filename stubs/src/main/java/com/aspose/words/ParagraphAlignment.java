/* Stand-in for Aspose (an office renderer and converter), which is not available here: the alignments of a Word paragraph. */
package com.aspose.words;

public final class ParagraphAlignment {

	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;
	public static final int JUSTIFY = 3;

	private ParagraphAlignment() {
	}
}
