/* Stand-in for Aspose (an office renderer and converter), which is not available here: a PowerPoint presentation, slides of shapes with text, loaded from the SLIDES part of the plain form described in com.aspose.standin.PlainForm. */
package com.aspose.slides;

import com.aspose.standin.PlainForm;

import java.io.InputStream;
import java.util.List;

/** A presentation: a slide size and slides. */
public class Presentation {

	private static final PlainForm.Kind KIND = PlainForm.Kind.SLIDES;
	private static final double DEFAULT_WIDTH = 720;
	private static final double DEFAULT_HEIGHT = 540;

	private final SlideCollection slides = new SlideCollection();
	private double slideWidth = DEFAULT_WIDTH;
	private double slideHeight = DEFAULT_HEIGHT;

	/**
	 * Loads a presentation from a stream, which stays open: the plain SLIDES form. Anything else is
	 * refused with a PptUnsupportedFormatException, and the stream is given back where it was when it
	 * allows it.
	 */
	public Presentation(final InputStream stream) {
		final PlainForm.Source source = PlainForm.read(stream);
		if (source.kind() != KIND) {
			source.giveBack();
			throw new PptUnsupportedFormatException("The Slides loader of this stand-in reads the plain SLIDES form; this is " + source.describe() + ".");
		}
		try {
			read(source.body());
		} catch (final IllegalArgumentException e) {
			source.giveBack();
			throw new PptUnsupportedFormatException(e.getMessage(), e);
		}
	}

	/** The slides. */
	/** Saves the presentation: PPTX (SaveFormat.Pptx) in the plain SLIDES form, PDF (SaveFormat.Pdf) as a page a slide, a line a paragraph of its shapes' text. */
	public void save(final java.io.OutputStream stream, final int saveFormat) {
		if (saveFormat == SaveFormat.Pdf) {
			final com.aspose.standin.PageModel model = new com.aspose.standin.PageModel();
			model.notes().add("converted from a presentation by the Aspose stand-in");
			com.aspose.standin.PageModel.Flow flow = null;
			for (int i = 0; i < this.slides.size(); i++) {
				if (flow == null) {
					flow = new com.aspose.standin.PageModel.Flow(model, this.slideWidth, this.slideHeight);
				} else {
					flow.newPage();
				}
				for (final AutoShape shape : ((Slide) this.slides.get_Item(i)).shapes()) {
					for (final String line : (shape.text() == null ? "" : shape.text()).split("\n")) {
						flow.line(line);
					}
				}
			}
			if (flow == null) {
				new com.aspose.standin.PageModel.Flow(model, this.slideWidth, this.slideHeight);
			}
			model.write(stream);
		} else if (saveFormat == SaveFormat.Pptx || saveFormat == SaveFormat.Ppt) {
			final List<String> lines = new java.util.ArrayList<>();
			lines.add(PlainForm.header(KIND));
			lines.add("SIZE w=" + PlainForm.number(this.slideWidth) + " h=" + PlainForm.number(this.slideHeight));
			for (int i = 0; i < this.slides.size(); i++) {
				final Slide slide = (Slide) this.slides.get_Item(i);
				lines.add(slide.name() == null ? "SLIDE" : "SLIDE " + PlainForm.escape(slide.name()));
				for (final AutoShape shape : slide.shapes()) {
					final java.util.Map<String, Object> attributes = new java.util.LinkedHashMap<>();
					attributes.put("x", shape.x());
					attributes.put("y", shape.y());
					attributes.put("w", shape.width());
					attributes.put("h", shape.height());
					attributes.put("alt", shape.getAlternativeText().isEmpty() ? null : shape.getAlternativeText());
					lines.add("SHAPE " + PlainForm.formatAttributes(attributes) + (shape.text() == null || shape.text().isEmpty() ? "" : " : " + PlainForm.escape(shape.text())));
				}
			}
			PlainForm.writeLines(lines, stream);
		} else {
			throw new IllegalArgumentException("Save format " + saveFormat + " is not served by this stand-in's presentations.");
		}
	}

	/** Saves as the format with the options (see save(stream, format)). */
	public void save(final java.io.OutputStream stream, final int saveFormat, final PdfOptions options) {
		save(stream, saveFormat);
	}

	/** Releases the presentation; this stand-in holds nothing outside the heap. */
	public void dispose() {
	}

	public SlideCollection getSlides() {
		return this.slides;
	}

	double slideWidth() {
		return this.slideWidth;
	}

	double slideHeight() {
		return this.slideHeight;
	}

	private void read(final List<String> body) {
		Slide slide = null;
		int number = 1;
		for (final String line : body) {
			number++;
			if (PlainForm.isNote(line)) {
				continue;
			}
			final String keyword = PlainForm.keyword(line);
			final String rest = PlainForm.rest(line);
			switch (keyword) {
			case "SIZE": {
				final PlainForm.Attributed size = PlainForm.parseAttributes(rest);
				this.slideWidth = size.number("w", DEFAULT_WIDTH);
				this.slideHeight = size.number("h", DEFAULT_HEIGHT);
				if (this.slideWidth <= 0 || this.slideHeight <= 0) {
					throw PlainForm.badLine(KIND, number, line, "a slide size must be positive");
				}
				break;
			}
			case "SLIDE":
				slide = new Slide(this, rest.isEmpty() ? null : PlainForm.unescape(rest));
				this.slides.add(slide);
				break;
			case "SHAPE": {
				if (slide == null) {
					throw PlainForm.badLine(KIND, number, line, "a shape before the first SLIDE line");
				}
				final PlainForm.Attributed shape = PlainForm.parseAttributes(rest);
				final AutoShape added = new AutoShape(shape.number("x", 0), shape.number("y", 0), shape.number("w", 0), shape.number("h", 0), shape.text());
				added.setAlternativeText(shape.get("alt", null));
				slide.shapes().add(added);
				break;
			}
			default:
				throw PlainForm.badLine(KIND, number, line, "unknown keyword " + keyword);
			}
		}
	}
}
