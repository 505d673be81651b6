/* Stand-in for Aspose (an office renderer and converter), which is not available here: what a picture's horizontal position is taken from. */
package com.aspose.words;

public final class RelativeHorizontalPosition {

	public static final int MARGIN = 0;
	public static final int PAGE = 1;

	private RelativeHorizontalPosition() {
	}
}
