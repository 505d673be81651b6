/* Stand-in for Aspose (an office renderer and converter), which is not available here: the formats a Word document can be saved in. */
package com.aspose.words;

/** Save formats. PNG is 101, the number the kit passes as is to ImageSaveOptions. */
public final class SaveFormat {

	/** PDF: the PDF part of the plain form (see com.aspose.standin.PlainForm), one PAGE per page. */
	public static final int PDF = 40;

	/** PNG: an image of one page. */
	static final int PNG = 101;

	private SaveFormat() {
	}
}
