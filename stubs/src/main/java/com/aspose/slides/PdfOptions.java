/* Stand-in for Aspose (an office renderer and converter), which is not available here: the options of a presentation saved as PDF (none that change the plain form's pages). */
package com.aspose.slides;

public class PdfOptions {

	public PdfOptions() {
	}
}
