/* Stand-in for Aspose (an office renderer and converter), which is not available here: a stamp of the PDF facades, a text (bindLogo) or a picture (bindImage) that PdfFileStamp puts on pages. */
package com.aspose.pdf.facades;

import com.aspose.pdf.exceptions.PdfException;
import com.aspose.standin.PageModel;
import com.aspose.standin.PlainForm;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stamp: what it shows, its origin (the lower-left corner, in points from the page's lower-left
 * corner), rotation (degrees, counterclockwise), opacity (0 to 1) and the page it goes on (every page
 * unless one is set). A stamp with nothing bound is put on no page.
 */
public class Stamp {

	private FormattedText text;
	private byte[] png;
	private double imageWidth;
	private double imageHeight;
	private boolean imageSizeSet;
	private double originX;
	private double originY;
	private double rotation;
	private double opacity = 1;
	private boolean background;
	private Integer pageNumber;

	/** An empty stamp. */
	public Stamp() {
	}

	/** Makes this a text stamp. */
	public void bindLogo(final FormattedText formattedText) {
		if (formattedText == null) {
			throw new IllegalArgumentException("No formatted text given.");
		}
		this.text = formattedText;
		this.png = null;
	}

	/** Makes this a picture stamp, of the image file of that name. */
	public void bindImage(final String imageFile) throws FileNotFoundException {
		try (InputStream in = new FileInputStream(imageFile)) {
			bindImage(in);
		} catch (final FileNotFoundException e) {
			throw e;
		} catch (final IOException e) {
			throw new PdfException("The image " + imageFile + " could not be read: " + e.getMessage(), e);
		}
	}

	/**
	 * Makes this a picture stamp, of the image read from the stream (which stays open), shown a point a
	 * pixel unless setImageSize gives its size.
	 */
	public void bindImage(final InputStream imageStream) {
		if (imageStream == null) {
			throw new IllegalArgumentException("No image stream given.");
		}
		final BufferedImage image;
		try {
			image = PlainForm.decodeImage(imageStream.readAllBytes());
		} catch (final IOException e) {
			throw new PdfException("The image could not be read: " + e.getMessage(), e);
		} catch (final IllegalArgumentException e) {
			throw new PdfException(e.getMessage(), e);
		}
		this.png = PlainForm.png(image);
		this.text = null;
		if (!this.imageSizeSet) {
			this.imageWidth = image.getWidth();
			this.imageHeight = image.getHeight();
		}
	}

	/** The size a picture is shown at, in points, whatever its own size. */
	public void setImageSize(final float width, final float height) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("An image size must be positive: " + width + " x " + height);
		}
		this.imageWidth = width;
		this.imageHeight = height;
		this.imageSizeSet = true;
	}

	/** The lower-left corner, in points from the page's lower-left corner. */
	public void setOrigin(final float x, final float y) {
		this.originX = x;
		this.originY = y;
	}

	/** True when the stamp goes under the page's content (never set here: false). */
	public boolean isBackground() {
		return this.background;
	}

	/** Degrees, counterclockwise. */
	public void setRotation(final float value) {
		this.rotation = value;
	}

	/** From 0 (invisible) to 1 (opaque). */
	public void setOpacity(final float value) {
		if (value < 0 || value > 1) {
			throw new IllegalArgumentException("An opacity is 0 to 1: " + value);
		}
		this.opacity = value;
	}

	/** The one page, numbered from 1, the stamp goes on. */
	public void setPageNumber(final int value) {
		this.pageNumber = value;
	}

	/** The page number set, or null for every page. */
	Integer pageNumber() {
		return this.pageNumber;
	}

	/** True when a text or a picture is bound. */
	boolean isBound() {
		return this.text != null || this.png != null;
	}

	PageModel.Stamp toModel() {
		if (this.text != null) {
			return PageModel.Stamp.text(this.text.text(), this.text.fontName(), this.text.fontSize(), this.text.color(), this.originX, this.originY, this.rotation,
				this.opacity, this.background);
		}
		return PageModel.Stamp.picture(this.png, this.imageWidth, this.imageHeight, this.originX, this.originY, this.rotation, this.opacity, this.background);
	}
}
