/* Stand-in for Aspose (an office renderer and converter), which is not available here: unit conversions. */
package com.aspose.words;

public final class ConvertUtil {

	private ConvertUtil() {
	}

	/** Pixels at 96 dpi to points. */
	public static double pixelToPoint(final double pixels) {
		return pixels * 72 / 96;
	}
}
