/* Stand-in for Aspose (an office renderer and converter), which is not available here: the resolution a PDF page is rendered at. */
package com.aspose.pdf.devices;

/** Dots per inch, the same across and down. */
public class Resolution {

	private final int dpi;

	/** A resolution of that many dots per inch; it must be positive. */
	public Resolution(final int value) {
		if (value <= 0) {
			throw new IllegalArgumentException("A resolution must be positive: " + value);
		}
		this.dpi = value;
	}

	int dpi() {
		return this.dpi;
	}
}
