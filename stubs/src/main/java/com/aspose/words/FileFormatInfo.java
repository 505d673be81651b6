/* Stand-in for Aspose (an office renderer and converter), which is not available here: what FileFormatUtil found out about a content. */
package com.aspose.words;

/** The result of a detection. */
public class FileFormatInfo {

	private final int loadFormat;

	FileFormatInfo(final int loadFormat) {
		this.loadFormat = loadFormat;
	}

	/** The format the Word loader would read the content as, or 255 when it would not read it. */
	public int getLoadFormat() {
		return this.loadFormat;
	}
}
