/* Stand-in for Aspose (an office renderer and converter), which is not available here: empties the caches of the PDF product (the fonts found by name). */
package com.aspose.pdf;

import com.aspose.standin.Canvas;

/** Releases what the PDF product keeps between documents. */
public final class MemoryCleaner {

	private MemoryCleaner() {
	}

	/** Forgets the fonts found so far. */
	public static void clear() {
		FontRepository.clear();
		Canvas.clearFontCache();
	}
}
