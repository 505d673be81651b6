/* Stand-in for Aspose (an office renderer and converter), which is not available here: the formats a Word document can be saved in. */
package com.aspose.words;

/** Save formats. PNG is 101, the number the kit passes as is to ImageSaveOptions. */
public final class SaveFormat {

	/** PDF: the PDF part of the plain form (see com.aspose.standin.PlainForm), one PAGE per page. */
	public static final int PDF = 40;
	/** Word formats: the stand-in writes each of them in the plain WORD form. */
	public static final int DOC = 10;
	public static final int DOCX = 20;
	public static final int ODT = 60;

	/** PNG: an image of one page. */
	static final int PNG = 101;

	private SaveFormat() {
	}
}
