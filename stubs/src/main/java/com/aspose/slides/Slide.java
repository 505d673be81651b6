/* Stand-in for Aspose (an office renderer and converter), which is not available here: a slide of a presentation, shapes with text, drawn plainly onto an image for its thumbnail (see com.aspose.standin.Canvas). */
package com.aspose.slides;

import com.aspose.standin.Canvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/** A slide: an optional name and shapes, in the presentation's slide size. */
final class Slide implements ISlide {

	/** Size of a shape's text, in points. */
	private static final float TEXT_SIZE = 18;
	/** Room between a shape's box and its text, in points. */
	private static final double PADDING = 6;

	private final Presentation presentation;
	private final String name;
	private final List<AutoShape> shapes = new ArrayList<>();

	Slide(final Presentation presentation, final String name) {
		this.presentation = presentation;
		this.name = name;
	}

	String name() {
		return this.name;
	}

	List<AutoShape> shapes() {
		return this.shapes;
	}

	@Override
	public IShapeCollection getShapes() {
		return () -> {
			final java.util.Iterator<AutoShape> shapes = List.copyOf(this.shapes).iterator();
			return new com.aspose.slides.Collections.Generic.IGenericEnumerator<IShape>() {

				@Override
				public boolean hasNext() {
					return shapes.hasNext();
				}

				@Override
				public IShape next() {
					return shapes.next();
				}
			};
		};
	}

	@Override
	public BufferedImage getThumbnail(final float scaleX, final float scaleY) {
		if (scaleX <= 0 || scaleY <= 0) {
			throw new IllegalArgumentException("A thumbnail's scales must be positive: " + scaleX + ", " + scaleY);
		}
		final BufferedImage image = Canvas.blank(this.presentation.slideWidth() * scaleX, this.presentation.slideHeight() * scaleY);
		final Graphics2D g = Canvas.graphics(image, true);
		g.scale(scaleX, scaleY);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 1).deriveFont(TEXT_SIZE));
		final FontMetrics metrics = g.getFontMetrics();
		for (final AutoShape shape : this.shapes) {
			final Rectangle2D box = new Rectangle2D.Double(shape.x(), shape.y(), shape.width(), shape.height());
			g.setColor(new Color(0xC8C8C8));
			g.setStroke(new BasicStroke(1f));
			g.draw(box);
			if (shape.text() == null || shape.text().isEmpty()) {
				continue;
			}
			final Graphics2D inside = (Graphics2D) g.create();
			inside.clip(box);
			inside.setColor(Color.BLACK);
			double baseline = shape.y() + PADDING + metrics.getAscent();
			for (final String line : Canvas.fit(inside, shape.text(), shape.width() - 2 * PADDING)) {
				inside.drawString(line, (float) (shape.x() + PADDING), (float) baseline);
				baseline += metrics.getHeight();
			}
			inside.dispose();
		}
		g.dispose();
		return image;
	}
}
