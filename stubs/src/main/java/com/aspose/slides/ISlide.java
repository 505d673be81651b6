/* Stand-in for Aspose (an office renderer and converter), which is not available here: a slide of a presentation, as the kit sees it. */
package com.aspose.slides;

import java.awt.image.BufferedImage;

/** A slide. */
public interface ISlide {

	/**
	 * An image of the slide, drawn plainly (see com.aspose.standin.Canvas): scale 1 gives a pixel a
	 * point of the slide size.
	 */
	BufferedImage getThumbnail(float scaleX, float scaleY);

	/** The shapes of the slide. */
	IShapeCollection getShapes();
}
