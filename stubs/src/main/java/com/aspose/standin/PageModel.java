/* Stand-in for Aspose (an office renderer and converter), which is not available here: the pages of a PDF (and of any conversion to PDF) with their text lines, pictures and stamps, read from and written to the PDF part of the plain form described in PlainForm. */
package com.aspose.standin;

import java.awt.Color;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages of text lines and pictures in a flow, with stamps at positions. See PlainForm for the form and
 * for how the flow is laid out.
 */
public final class PageModel {

	/** A4 width in points. */
	public static final double DEFAULT_WIDTH = 595;
	/** A4 height in points. */
	public static final double DEFAULT_HEIGHT = 842;
	/** Top and left margin of the flow, in points. */
	public static final double MARGIN = 56;
	/** Size of the flow's text, in points. */
	public static final double TEXT_SIZE = 11;
	/** Height of a line of the flow, in points. */
	public static final double LEADING = 14;
	/** Width given to one character when a line is wrapped, in points. */
	public static final double CHARACTER_WIDTH = 5.5;

	private final List<Page> pages = new ArrayList<>();
	private final List<String> notes = new ArrayList<>();

	/** The pages, in order; the list can be changed. */
	public List<Page> pages() {
		return this.pages;
	}

	private final Map<String, Object> permissions = new LinkedHashMap<>();

	/** The rights a reader is given (print, copy, modify: false when withdrawn); empty when the document restricts nothing. */
	public Map<String, Object> permissions() {
		return this.permissions;
	}

	/** Notes written after the header (and not read back). */
	public List<String> notes() {
		return this.notes;
	}

	/** What goes down a page. */
	public sealed interface Item permits TextLine, Picture {
		/** Height taken in the flow, in points. */
		double height();
	}

	/** A line of text in the flow. */
	public record TextLine(String text) implements Item {
		@Override
		public double height() {
			return LEADING;
		}
	}

	/** A picture in the flow, PNG bytes shown width x height points. */
	public record Picture(byte[] png, double width, double height) implements Item {
	}

	/**
	 * A stamp: a text (png null) or a picture (text null) placed with its lower-left corner at x, y
	 * from the page's lower-left corner, turned by rotate degrees counterclockwise.
	 */
	public record Stamp(String text, String font, double size, Color color, byte[] png, double width, double height, double x, double y, double rotate,
		double opacity, boolean background) {

		/** A text stamp. */
		public static Stamp text(final String text, final String font, final double size, final Color color, final double x, final double y, final double rotate,
			final double opacity, final boolean background) {
			return new Stamp(text, font, size, color, null, 0, 0, x, y, rotate, opacity, background);
		}

		/** A picture stamp. */
		public static Stamp picture(final byte[] png, final double width, final double height, final double x, final double y, final double rotate, final double opacity,
			final boolean background) {
			return new Stamp(null, null, 0, null, png, width, height, x, y, rotate, opacity, background);
		}
	}

	/** A page: its size, its flow and its stamps. */
	public static final class Page {
		private final double width;
		private final double height;
		private final List<Item> flow = new ArrayList<>();
		private final List<Stamp> stamps = new ArrayList<>();

		/** A new empty page of that size in points. */
		public Page(final double width, final double height) {
			if (width <= 0 || height <= 0) {
				throw new IllegalArgumentException("A page size must be positive: " + width + " x " + height);
			}
			this.width = width;
			this.height = height;
		}

		public double width() {
			return this.width;
		}

		public double height() {
			return this.height;
		}

		/** The flow, in order; the list can be changed. */
		public List<Item> flow() {
			return this.flow;
		}

		/** The stamps, in the order they were put; the list can be changed. */
		public List<Stamp> stamps() {
			return this.stamps;
		}
	}

	/** Reads the lines after a PDF header. */
	public static PageModel read(final List<String> body) {
		final PageModel model = new PageModel();
		Page page = null;
		int number = 1;
		for (final String line : body) {
			number++;
			if (PlainForm.isNote(line)) {
				continue;
			}
			final String keyword = PlainForm.keyword(line);
			final String rest = PlainForm.rest(line);
			if ("PERMISSIONS".equals(keyword)) {
				final PlainForm.Attributed rights = PlainForm.parseAttributes(rest);
				for (final String right : new String[] { "print", "copy", "modify" }) {
					model.permissions.put(right, Boolean.valueOf(rights.get(right, "true")));
				}
				continue;
			}
			if ("PAGE".equals(keyword)) {
				final PlainForm.Attributed size = PlainForm.parseAttributes(rest);
				page = new Page(size.number("w", DEFAULT_WIDTH), size.number("h", DEFAULT_HEIGHT));
				model.pages.add(page);
				continue;
			}
			if (page == null) {
				throw PlainForm.badLine(PlainForm.Kind.PDF, number, line, "content before the first PAGE line");
			}
			switch (keyword) {
			case "TEXT":
				page.flow.add(new TextLine(PlainForm.unescape(rest)));
				break;
			case "IMAGE": {
				final PlainForm.Attributed image = PlainForm.parseAttributes(rest);
				page.flow.add(new Picture(PlainForm.fromBase64(image.get("png", "")), image.number("w", 0), image.number("h", 0)));
				break;
			}
			case "STAMP": {
				final PlainForm.Attributed stamp = PlainForm.parseAttributes(rest);
				if (stamp.text() != null) {
					page.stamps.add(Stamp.text(stamp.text(), stamp.get("font", null), stamp.number("size", TEXT_SIZE), PlainForm.parseColor(stamp.get("color", "#000000")),
						stamp.number("x", 0), stamp.number("y", 0), stamp.number("rotate", 0), stamp.number("opacity", 1), stamp.flag("background")));
				} else if (stamp.attributes().containsKey("png")) {
					page.stamps.add(Stamp.picture(PlainForm.fromBase64(stamp.get("png", "")), stamp.number("w", 0), stamp.number("h", 0), stamp.number("x", 0),
						stamp.number("y", 0), stamp.number("rotate", 0), stamp.number("opacity", 1), stamp.flag("background")));
				} else {
					throw PlainForm.badLine(PlainForm.Kind.PDF, number, line, "a STAMP has either \": TEXT\" or png=");
				}
				break;
			}
			default:
				throw PlainForm.badLine(PlainForm.Kind.PDF, number, line, "unknown keyword " + keyword);
			}
		}
		return model;
	}

	/** Writes the whole document, header first, to out (which stays open). */
	public void write(final OutputStream out) {
		final List<String> lines = new ArrayList<>();
		lines.add(PlainForm.header(PlainForm.Kind.PDF));
		for (final String note : this.notes) {
			lines.add("# " + note);
		}
		if (!this.permissions.isEmpty()) {
			lines.add("PERMISSIONS " + PlainForm.formatAttributes(this.permissions));
		}
		int number = 0;
		for (final Page page : this.pages) {
			number++;
			final Map<String, Object> size = new LinkedHashMap<>();
			size.put("w", page.width);
			size.put("h", page.height);
			lines.add("# page " + number);
			lines.add("PAGE " + PlainForm.formatAttributes(size));
			for (final Item item : page.flow) {
				if (item instanceof TextLine) {
					final String text = ((TextLine) item).text();
					lines.add(text.isEmpty() ? "TEXT" : "TEXT " + PlainForm.escape(text));
				} else {
					final Picture picture = (Picture) item;
					final Map<String, Object> attributes = new LinkedHashMap<>();
					attributes.put("w", picture.width());
					attributes.put("h", picture.height());
					attributes.put("png", PlainForm.base64(picture.png()));
					lines.add("IMAGE " + PlainForm.formatAttributes(attributes));
				}
			}
			for (final Stamp stamp : page.stamps) {
				final Map<String, Object> attributes = new LinkedHashMap<>();
				attributes.put("x", stamp.x());
				attributes.put("y", stamp.y());
				if (stamp.text() != null) {
					attributes.put("font", stamp.font());
					attributes.put("size", stamp.size());
					attributes.put("color", stamp.color());
				} else {
					attributes.put("w", stamp.width());
					attributes.put("h", stamp.height());
				}
				attributes.put("rotate", stamp.rotate());
				attributes.put("opacity", stamp.opacity());
				if (stamp.background()) {
					attributes.put("background", Boolean.TRUE);
				}
				if (stamp.text() != null) {
					lines.add("STAMP " + PlainForm.formatAttributes(attributes) + " : " + PlainForm.escape(stamp.text()));
				} else {
					attributes.put("png", PlainForm.base64(stamp.png()));
					lines.add("STAMP " + PlainForm.formatAttributes(attributes));
				}
			}
		}
		PlainForm.writeLines(lines, out);
	}

	/**
	 * Lays content out into pages, as a conversion does: lines are wrapped, and a new page starts when
	 * the current one is full.
	 */
	public static final class Flow {
		private final PageModel model;
		private final double width;
		private final double height;
		private Page page;
		private double used;

		/** A flow that adds pages of that size to model, starting with a new page. */
		public Flow(final PageModel model, final double width, final double height) {
			this.model = model;
			this.width = width;
			this.height = height;
			newPage();
		}

		private double room() {
			return this.height - 2 * MARGIN;
		}

		/** Starts a new page. */
		public void newPage() {
			this.page = new Page(this.width, this.height);
			this.model.pages.add(this.page);
			this.used = 0;
		}

		/** Adds a line of text, wrapped at the page width, on as many lines as it needs. */
		public void line(final String text) {
			final int columns = Math.max(1, (int) Math.floor((this.width - 2 * MARGIN) / CHARACTER_WIDTH));
			for (final String part : wrap(text, columns)) {
				if (this.used + LEADING > room() && this.used > 0) {
					newPage();
				}
				this.page.flow.add(new TextLine(part));
				this.used += LEADING;
			}
		}

		/** Adds a picture, scaled down to fit the page's room, on a new page when it does not fit. */
		public void picture(final byte[] png, final double pictureWidth, final double pictureHeight) {
			if (pictureWidth <= 0 || pictureHeight <= 0) {
				throw new IllegalArgumentException("A picture's size must be positive: " + pictureWidth + " x " + pictureHeight);
			}
			double w = pictureWidth;
			double h = pictureHeight;
			final double scale = Math.min(1, Math.min((this.width - 2 * MARGIN) / w, room() / h));
			w *= scale;
			h *= scale;
			if (this.used + h > room() && this.used > 0) {
				newPage();
			}
			this.page.flow.add(new Picture(png, w, h));
			this.used += h;
		}
	}

	/** Splits a text into parts of at most columns characters, at a space when there is one. */
	public static List<String> wrap(final String text, final int columns) {
		final List<String> parts = new ArrayList<>();
		String rest = text;
		while (rest.length() > columns) {
			int cut = rest.lastIndexOf(' ', columns);
			if (cut <= 0) {
				cut = columns;
			}
			parts.add(rest.substring(0, cut).stripTrailing());
			rest = rest.substring(cut).stripLeading();
		}
		parts.add(rest);
		return parts;
	}
}
