/* Stand-in for Aspose (an office renderer and converter), which is not available here: how a Word document is saved as an image of its pages (drawn plainly from the model, see com.aspose.standin.Canvas). */
package com.aspose.words;

/** Options of a save to an image. Only PNG (101) is served; a PNG holds the first page of the range. */
public class ImageSaveOptions {

	/** Pixels per inch of the image. */
	static final double RESOLUTION = 96;

	private final int saveFormat;
	private int jpegQuality = 95;
	private boolean useHighQualityRendering;
	private int pageIndex;
	private int pageCount = Integer.MAX_VALUE;

	/** Options for that format; only PNG (101) is served by this stand-in. */
	public ImageSaveOptions(final int saveFormat) {
		if (saveFormat != SaveFormat.PNG) {
			throw new IllegalArgumentException("Save format " + saveFormat + " is not an image format served by this stand-in (PNG is 101).");
		}
		this.saveFormat = saveFormat;
	}

	/** Quality of a JPEG image, 0 to 100; kept, though a PNG does not use it. */
	public void setJpegQuality(final int value) {
		if (value < 0 || value > 100) {
			throw new IllegalArgumentException("A JPEG quality is 0 to 100: " + value);
		}
		this.jpegQuality = value;
	}

	/** Draws with antialiasing when true. */
	public void setUseHighQualityRendering(final boolean value) {
		this.useHighQualityRendering = value;
	}

	/** The first page to save, 0 for the first page of the document. */
	public void setPageIndex(final int value) {
		if (value < 0) {
			throw new IllegalArgumentException("A page index cannot be negative: " + value);
		}
		this.pageIndex = value;
	}

	/** How many pages to save from the page index. */
	public void setPageCount(final int value) {
		if (value < 1) {
			throw new IllegalArgumentException("A page count must be at least 1: " + value);
		}
		this.pageCount = value;
	}

	int saveFormat() {
		return this.saveFormat;
	}

	int jpegQuality() {
		return this.jpegQuality;
	}

	boolean useHighQualityRendering() {
		return this.useHighQualityRendering;
	}

	int pageIndex() {
		return this.pageIndex;
	}

	int pageCount() {
		return this.pageCount;
	}
}
