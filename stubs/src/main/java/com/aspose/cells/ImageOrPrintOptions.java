/* Stand-in for Aspose (an office renderer and converter), which is not available here: how a sheet is rendered to images (see SheetRender). */
package com.aspose.cells;

/** Options of a sheet's rendering. */
public class ImageOrPrintOptions {

	private ImageFormat imageFormat = ImageFormat.getPng();
	private boolean onePagePerSheet;

	/** Options with PNG images and a page for every SheetRender.ROWS_PER_PAGE rows. */
	public ImageOrPrintOptions() {
	}

	/** The format of the images made. */
	public void setImageFormat(final ImageFormat value) {
		if (value == null) {
			throw new IllegalArgumentException("No image format given.");
		}
		this.imageFormat = value;
	}

	/** True renders the whole sheet as one page. */
	public void setOnePagePerSheet(final boolean value) {
		this.onePagePerSheet = value;
	}

	ImageFormat imageFormat() {
		return this.imageFormat;
	}

	boolean onePagePerSheet() {
		return this.onePagePerSheet;
	}
}
