/* Stand-in for Aspose (an office renderer and converter), which is not available here: the formats that FileFormatUtil tells a Word content to be in. */
package com.aspose.words;

/** Load formats. */
public final class LoadFormat {

	/** The WORD part of the plain form. */
	static final int PLAIN_WORD = 10;

	/** A UTF-8 text without the plain form's header, which the Word loader reads a paragraph a line. */
	static final int TEXT = 62;

	/** Nothing the Word loader reads. */
	public static final int UNKNOWN = 255;

	private LoadFormat() {
	}
}
