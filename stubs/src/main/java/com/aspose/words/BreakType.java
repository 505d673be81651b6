/* Stand-in for Aspose (an office renderer and converter), which is not available here: the kinds of break a builder inserts. */
package com.aspose.words;

public final class BreakType {

	public static final int PAGE_BREAK = 1;
	public static final int SECTION_BREAK_NEW_PAGE = 2;

	private BreakType() {
	}
}
