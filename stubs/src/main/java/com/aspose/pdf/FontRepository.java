/* Stand-in for Aspose (an office renderer and converter), which is not available here: finds the fonts of the PDF product by name, keeping those found until MemoryCleaner clears them. */
package com.aspose.pdf;

import com.aspose.pdf.exceptions.PdfException;
import com.aspose.standin.Canvas;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The fonts, by name. */
public class FontRepository {

	private static final Map<String, Font> FOUND = new ConcurrentHashMap<>();

	/** The repository (all its work is static). */
	public FontRepository() {
	}

	/**
	 * The font of that name. Any name is found: a name that is not installed here is drawn with the
	 * installed family that stands for it (see com.aspose.standin.Canvas.family), but keeps its name
	 * in the saved document. An empty name is an error.
	 */
	public static Font findFont(final String fontName) {
		if (fontName == null || fontName.isBlank()) {
			throw new PdfException("No font name given.");
		}
		return FOUND.computeIfAbsent(fontName, name -> {
			Canvas.family(name);
			return new Font(name);
		});
	}

	static void clear() {
		FOUND.clear();
	}
}
