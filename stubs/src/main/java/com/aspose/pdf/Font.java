/* Stand-in for Aspose (an office renderer and converter), which is not available here: a font of the PDF product, found by name in FontRepository. */
package com.aspose.pdf;

/** A font, known by its name. */
public class Font {

	private final String name;

	Font(final String name) {
		this.name = name;
	}

	String name() {
		return this.name;
	}
}
