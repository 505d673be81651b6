/* Stand-in for Aspose (an office renderer and converter), which is not available here: the formats a presentation is saved in. */
package com.aspose.slides;

public final class SaveFormat {

	public static final int Ppt = 0;
	public static final int Pdf = 1;
	public static final int Pptx = 3;

	private SaveFormat() {
	}
}
