/* Stand-in for Aspose (an office renderer and converter), which is not available here: tells from its first line whether a content is a Word document that the stand-in reads (the plain form's header, see com.aspose.standin.PlainForm). */
package com.aspose.words;

import com.aspose.standin.PlainForm;

import java.io.InputStream;

/** Detection of a content's format. */
public final class FileFormatUtil {

	private FileFormatUtil() {
	}

	/**
	 * Reads the content and gives the stream back where it was (a FileInputStream or a stream that
	 * supports marks), so the caller can load it next. The load format is that of the plain WORD form
	 * for its header, that of text for a UTF-8 text without a header, and 255 (unknown) for anything
	 * else, the other plain kinds (CELLS, SLIDES, PDF) included.
	 */
	public static FileFormatInfo detectFileFormat(final InputStream stream) {
		final PlainForm.Source source = PlainForm.read(stream);
		source.giveBack();
		if (source.kind() == PlainForm.Kind.WORD) {
			return new FileFormatInfo(LoadFormat.PLAIN_WORD);
		}
		if (source.isHeaderlessText()) {
			return new FileFormatInfo(LoadFormat.TEXT);
		}
		return new FileFormatInfo(LoadFormat.UNKNOWN);
	}
}
