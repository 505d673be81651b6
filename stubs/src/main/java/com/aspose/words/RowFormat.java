/* Stand-in for Aspose (an office renderer and converter), which is not available here: the formatting of a row of a Word table. */
package com.aspose.words;

/** A row's formatting: whether it may break across pages. */
public class RowFormat {

	private boolean allowBreakAcrossPages = true;

	RowFormat() {
	}

	public boolean getAllowBreakAcrossPages() {
		return this.allowBreakAcrossPages;
	}

	public void setAllowBreakAcrossPages(final boolean value) {
		this.allowBreakAcrossPages = value;
	}
}
