/* Stand-in for Aspose (an office renderer and converter), which is not available here: the slides of a presentation, in order. */
package com.aspose.slides;

import java.util.ArrayList;
import java.util.List;

/** The slides of a presentation. */
public class SlideCollection {

	private final List<Slide> slides = new ArrayList<>();

	SlideCollection() {
	}

	/** The slide at that index, 0 for the first. */
	public ISlide get_Item(final int index) {
		if (index < 0 || index >= this.slides.size()) {
			throw new IndexOutOfBoundsException("Slide index " + index + " is out of the presentation's " + this.slides.size() + " slide(s).");
		}
		return this.slides.get(index);
	}

	/** The number of slides. */
	public int size() {
		return this.slides.size();
	}

	void add(final Slide slide) {
		this.slides.add(slide);
	}
}
