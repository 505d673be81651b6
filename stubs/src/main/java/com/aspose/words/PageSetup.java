/* Stand-in for Aspose (an office renderer and converter), which is not available here: the page size of a section of a Word document, in points. */
package com.aspose.words;

import com.aspose.standin.PageModel;

/** A section's page size (A4 until set); a conversion to PDF gives the section's pages that size. */
public class PageSetup {

	private double pageWidth = PageModel.DEFAULT_WIDTH;
	private double pageHeight = PageModel.DEFAULT_HEIGHT;

	PageSetup() {
	}

	public double getPageWidth() {
		return this.pageWidth;
	}

	public void setPageWidth(final double value) {
		this.pageWidth = value;
	}

	public double getPageHeight() {
		return this.pageHeight;
	}

	public void setPageHeight(final double value) {
		this.pageHeight = value;
	}
}
