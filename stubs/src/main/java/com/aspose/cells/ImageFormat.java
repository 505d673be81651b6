/* Stand-in for Aspose (an office renderer and converter), which is not available here: the image format a sheet is rendered in. */
package com.aspose.cells;

/** An image format; only PNG is served. */
public final class ImageFormat {

	private static final ImageFormat PNG = new ImageFormat("png");

	private final String imageIoName;

	private ImageFormat(final String imageIoName) {
		this.imageIoName = imageIoName;
	}

	/** The PNG format. */
	public static ImageFormat getPng() {
		return PNG;
	}

	/** The format's name for javax.imageio. */
	String imageIoName() {
		return this.imageIoName;
	}
}
