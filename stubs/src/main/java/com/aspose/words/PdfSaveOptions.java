/* Stand-in for Aspose (an office renderer and converter), which is not available here: the options of a Word document saved as PDF (none that change the plain form's pages). */
package com.aspose.words;

public class PdfSaveOptions {

	public PdfSaveOptions() {
	}
}
