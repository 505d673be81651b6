/* Stand-in for Aspose (an office renderer and converter), which is not available here: draws the plain document model (see PlainForm) onto java.awt images, headless, and writes them as PNG; no real layout. */
package com.aspose.standin;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Plain drawing of pages, and the helpers that the sheet and slide renderers share. */
public final class Canvas {

	/** The family used for a page's flow. */
	public static final String FLOW_FAMILY = Font.SERIF;

	private static final Map<String, String> FAMILIES = new ConcurrentHashMap<>();

	static {
		System.setProperty("java.awt.headless", System.getProperty("java.awt.headless", "true"));
	}

	private Canvas() {
	}

	/** A white image of that size in pixels (at least 1 x 1). */
	public static BufferedImage blank(final double widthPixels, final double heightPixels) {
		final BufferedImage image = new BufferedImage(Math.max(1, (int) Math.round(widthPixels)), Math.max(1, (int) Math.round(heightPixels)),
			BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		return image;
	}

	/** Graphics on an image, with antialiasing when quality is asked. */
	public static Graphics2D graphics(final BufferedImage image, final boolean quality) {
		final Graphics2D g = image.createGraphics();
		final Object aa = quality ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, quality ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, quality ? RenderingHints.VALUE_INTERPOLATION_BICUBIC : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		return g;
	}

	/**
	 * The installed family that stands for a font name: the name itself when installed, else a logical
	 * family chosen from the name (monospaced, serif or sans serif). Looked-up names are cached.
	 */
	public static String family(final String fontName) {
		if (fontName == null || fontName.isBlank()) {
			return Font.SANS_SERIF;
		}
		return FAMILIES.computeIfAbsent(fontName, name -> {
			final Set<String> installed = new HashSet<>(Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(Locale.ROOT)));
			if (installed.contains(name)) {
				return name;
			}
			final String lower = name.toLowerCase(Locale.ROOT);
			if (lower.contains("courier") || lower.contains("mono") || lower.contains("consol")) {
				return Font.MONOSPACED;
			}
			if (lower.contains("times") || lower.contains("serif") && !lower.contains("sans") || lower.contains("georgia") || lower.contains("garamond")) {
				return Font.SERIF;
			}
			return Font.SANS_SERIF;
		});
	}

	/** Forgets the font names looked up so far. */
	public static void clearFontCache() {
		FAMILIES.clear();
	}

	/** Writes an image as PNG to out, which stays open. */
	public static void writePng(final BufferedImage image, final OutputStream out) {
		try {
			out.write(PlainForm.png(image));
			out.flush();
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Draws a page at dpi dots per inch. */
	public static BufferedImage renderPage(final PageModel.Page page, final double dpi, final boolean quality) {
		if (dpi <= 0) {
			throw new IllegalArgumentException("A resolution must be positive: " + dpi);
		}
		final double scale = dpi / 72;
		final BufferedImage image = blank(page.width() * scale, page.height() * scale);
		final Graphics2D g = graphics(image, quality);
		g.scale(scale, scale);
		for (final PageModel.Stamp stamp : page.stamps()) {
			if (stamp.background()) {
				drawStamp(g, page, stamp);
			}
		}
		g.setColor(Color.BLACK);
		g.setFont(new Font(FLOW_FAMILY, Font.PLAIN, 1).deriveFont((float) PageModel.TEXT_SIZE));
		double y = PageModel.MARGIN;
		for (final PageModel.Item item : page.flow()) {
			if (item instanceof PageModel.TextLine) {
				g.drawString(((PageModel.TextLine) item).text().replace('\t', ' '), (float) PageModel.MARGIN, (float) (y + PageModel.TEXT_SIZE));
			} else {
				final PageModel.Picture picture = (PageModel.Picture) item;
				g.drawImage(PlainForm.decodeImage(picture.png()), (int) Math.round(PageModel.MARGIN), (int) Math.round(y), (int) Math.round(picture.width()),
					(int) Math.round(picture.height()), null);
			}
			y += item.height();
		}
		for (final PageModel.Stamp stamp : page.stamps()) {
			if (!stamp.background()) {
				drawStamp(g, page, stamp);
			}
		}
		g.dispose();
		return image;
	}

	private static void drawStamp(final Graphics2D pageGraphics, final PageModel.Page page, final PageModel.Stamp stamp) {
		final Graphics2D g = (Graphics2D) pageGraphics.create();
		try {
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) Math.max(0, Math.min(1, stamp.opacity()))));
			// The stamp's corner is given from the page's lower-left corner, y going up.
			final AffineTransform at = new AffineTransform();
			at.translate(stamp.x(), page.height() - stamp.y());
			at.rotate(-Math.toRadians(stamp.rotate()));
			g.transform(at);
			if (stamp.text() != null) {
				g.setColor(stamp.color() == null ? Color.BLACK : stamp.color());
				g.setFont(new Font(family(stamp.font()), Font.PLAIN, 1).deriveFont((float) stamp.size()));
				final FontMetrics metrics = g.getFontMetrics();
				final String[] lines = stamp.text().split("\r\n|\r|\n", -1);
				// The last line sits on the corner; earlier lines go up from it.
				for (int i = 0; i < lines.length; i++) {
					final double baseline = -metrics.getDescent() - (lines.length - 1 - i) * metrics.getHeight();
					g.drawString(lines[i], 0f, (float) baseline);
				}
			} else {
				final BufferedImage picture = PlainForm.decodeImage(stamp.png());
				final double w = stamp.width() > 0 ? stamp.width() : picture.getWidth();
				final double h = stamp.height() > 0 ? stamp.height() : picture.getHeight();
				g.drawImage(picture, 0, (int) Math.round(-h), (int) Math.round(w), (int) Math.round(h), null);
			}
		} finally {
			g.dispose();
		}
	}

	/**
	 * Splits a text into the lines that fit a width with the graphics' font: at its own line breaks
	 * (LF, CR, CR LF, vertical tab) and between words.
	 */
	public static List<String> fit(final Graphics2D g, final String text, final double width) {
		final FontMetrics metrics = g.getFontMetrics();
		final List<String> lines = new ArrayList<>();
		for (final String paragraph : text.split("\r\n|\r|\n|\u000b", -1)) {
			final StringBuilder line = new StringBuilder();
			for (final String word : paragraph.split(" ", -1)) {
				final String tried = line.length() == 0 ? word : line + " " + word;
				if (line.length() > 0 && metrics.stringWidth(tried) > width) {
					lines.add(line.toString());
					line.setLength(0);
					line.append(word);
				} else {
					line.setLength(0);
					line.append(tried);
				}
			}
			lines.add(line.toString());
		}
		return lines;
	}
}
