/* Stand-in for Aspose (an office renderer and converter), which is not available here: the plain text form in which every document of the stand-in is read and written, described below, and the helpers that read and write its parts. */
package com.aspose.standin;

/*
 * THE PLAIN FORM, version 1
 *
 * Every document that this stand-in loads or saves (Word, Excel, PowerPoint, PDF) is a UTF-8 text in
 * this form, so that what a bookmark fill, a merge, a stamp or a conversion did can be read by opening
 * the saved file. A leading byte order mark is skipped; lines end with LF or CR LF.
 *
 * Line 1 is the header        PLAIN-OFFICE 1 KIND
 * where KIND is WORD, CELLS, SLIDES or PDF (a first line starting "PLAIN-OFFICE " with another version
 * or kind is refused by every loader). Each further line is a keyword (in CELLS also a cell
 * reference), then, if the line goes on, one space and the rest. Empty lines and lines starting with
 * '#' are notes for the reader and are skipped (a conversion writes one saying where the pages came
 * from). Any other line is an error.
 *
 * TEXT, wherever it stands: every character stands for itself except these escapes: \\ a backslash,
 *   \{ and \} braces, \n a line feed, \r a carriage return, and a backslash, a letter u and four hex
 *   digits any other control character (U+0000 to U+001F, U+007F). A tab may stand as is.
 * ATTRS: attributes separated by single spaces, each name=value; the value is bare (no space, tab,
 *   double quote, backslash or brace) or in double quotes, inside which \" and \\ are the escapes. A
 *   name alone means name=true. A lone ":" ends the attributes: the rest of the line after ": " is TEXT.
 *   Lengths and positions are points (1/72 inch), numbers use a dot, colours are #RRGGBB.
 * PNG: a picture, as the Base64 (RFC 4648, one line) of a PNG file.
 *
 * WORD: sections of blocks; a block is a paragraph, a table or a block content control.
 *   SECTION                  starts a new section, which starts on a new page. Blocks before the first
 *                            SECTION line are in the first section.
 *   P INLINE                 a paragraph; "P" alone is an empty one.
 *   TABLE                    starts a table, and then
 *   ROW                      starts a row of the innermost open table, and
 *   CELL                     a cell of that row: the blocks that follow, up to the next CELL, ROW or
 *                            END TABLE of the same table, are the cell's (a TABLE among them nests);
 *   END TABLE                ends the innermost open table.
 *   SDT ATTRS  ...  END SDT  a block content control (attributes tag, title and type: richText, the
 *                            default, plainText, date or checkbox) around blocks.
 * INLINE is TEXT mixed with tags in braces; a tag's argument is TEXT (ATTRS for image and sdt) up to
 * its closing brace:
 *   {br}                     a line break inside the paragraph (ControlChar.LINE_BREAK)
 *   {page}                   a page break
 *   {bookmark NAME}          the start of the bookmark NAME, {/bookmark NAME} its end; the two may be in
 *                            different paragraphs. The bookmark's text is what lies between them.
 *   {field CODE}             the start of a field with its code (MERGEFIELD Name, HYPERLINK "url",
 *                            HYPERLINK \\l "bookmark"); what follows up to {/field} is its result, the
 *                            text shown (a merge field not yet merged shows «Name»).
 *   {style NAME}...{/style}  text in the character style NAME (Hyperlink).
 *   {comment TEXT}           a reviewer's comment anchored here.
 *   {image w=W h=H png=PNG}  a picture, shown W x H points.
 *   {sdt ATTRS}...{/sdt}     an inline content control (tag, title, type) around inline content.
 * A UTF-8 text without the header, given to the Word loader, is read as one paragraph a line.
 *
 * CELLS: worksheets of cells.
 *   SHEET TEXT               starts a worksheet of that name; the cell lines below belong to it.
 *   REF: TEXT                a text cell; REF is a column of capital letters and a row number (A1, AB12).
 *   REF= NUMBER              a number cell, or REF= TRUE / REF= FALSE for a boolean one.
 *   RANGE NAME REF[:REF]     a named range of the sheet (its first and last cells).
 *   PICTURE REF png=PNG      a picture placed at the cell.
 *   LINK REF ADDRESS [: TEXT] a hyperlink on the cell, with the text shown.
 * Cells before the first SHEET line are in a sheet named Sheet1. A UTF-8 text without the header,
 * given to the Cells loader, is read as CSV into Sheet1: the separator is the one of comma, semicolon
 * and tab found most in the first line; a value may stand in double quotes ("" inside for one); a
 * value that is a plain decimal number becomes a number cell.
 *
 * SLIDES: slides of shapes that hold text.
 *   SIZE w=W h=H             the slide size of the presentation (720 x 540 when the line is absent).
 *   SLIDE [TEXT]             starts a slide, with an optional name.
 *   SHAPE ATTRS [: TEXT]     a shape: its box x, y (top-left corner, from the slide's top-left), w, h,
 *                            its alternative text alt (optional), and its text, where \n separates
 *                            paragraphs.
 *
 * PDF: pages, each a flow of text lines and pictures, with stamps over (or under) the flow.
 *   PERMISSIONS ATTRS        (before the first page) the rights a reader keeps: print, copy, modify,
 *                            each true (the default) or false.
 *   PAGE [w=W h=H]           starts a page (595 x 842, A4, when no size is given).
 *   TEXT [TEXT]              a line of text. Lines and pictures go down the page from the top margin
 *                            (56 pt, also the left margin), 11 pt text on 14 pt lines.
 *   IMAGE w=W h=H png=PNG    a picture in the flow, W x H points.
 *   STAMP ATTRS : TEXT       a text stamp: x, y (the lower-left corner of the text, from the page's
 *                            lower-left corner), font, size, color, rotate (degrees, counterclockwise),
 *                            opacity (0 to 1), background (drawn under the flow rather than over it).
 *   STAMP ATTRS              an image stamp: x, y, w, h, rotate, opacity, background, png.
 * A conversion to PDF writes the same form: a Word document gives a new PAGE at its start, at each
 * section, at each page break and when a page holds all the lines it can, floor((h - 112) / 14); a
 * paragraph gives TEXT lines (one per line break, wrapped at floor((w - 112) / 5.5) characters, an
 * empty paragraph an empty TEXT), a table row one TEXT line of its cells joined by " | ", a comment
 * "[Comment: TEXT]" in its line, a picture an IMAGE (scaled down to fit the page).
 *
 * Rendering (thumbnails, PNG devices) draws this model plainly, with no real layout, in PNG: a page as
 * above, its flow in a serif font, stamps at their places (a Word page image at 96 dpi, a PDF page at
 * the device's resolution); a worksheet as a grid of its used cells, 20 px rows, texts left and
 * numbers right; a slide as its shapes' boxes with their text (18 pt) wrapped inside, a pixel a point
 * at scale 1. Fonts that are not installed are drawn with the logical family closest to their name.
 */

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reading and writing of the plain form's parts: the header, TEXT escapes, ATTRS, PNG, and the input
 * read in a way that can be given back to the stream for another loader.
 */
public final class PlainForm {

	/** The first word of the header. */
	public static final String MAGIC = "PLAIN-OFFICE";
	/** The version this stand-in reads and writes. */
	public static final String VERSION = "1";

	/** The four kinds of document. */
	public enum Kind {
		WORD, CELLS, SLIDES, PDF
	}

	private PlainForm() {
	}

	/** The header line of a document of that kind. */
	public static String header(final Kind kind) {
		return MAGIC + " " + VERSION + " " + kind.name();
	}

	/**
	 * The content of an input stream, read whole, that a loader can give back (rewind the stream)
	 * when it refuses it, so that the next loader a caller tries reads it from the same place.
	 */
	public static final class Source {
		private final byte[] bytes;
		private final String text;
		private final List<String> lines;
		private final Kind kind;
		private final String header;
		private final Runnable rewind;

		private Source(final byte[] bytes, final Runnable rewind) {
			this.bytes = bytes;
			this.rewind = rewind;
			this.text = decode(bytes);
			this.lines = this.text == null ? List.of() : splitLines(this.text);
			final String first = this.lines.isEmpty() ? "" : this.lines.get(0).trim();
			this.header = first.startsWith(MAGIC + " ") ? first : null;
			this.kind = this.header == null ? null : kindOf(this.header);
		}

		/** The kind named by the header, or null when there is no plain-form header. */
		public Kind kind() {
			return this.kind;
		}

		/**
		 * True for a UTF-8 text, with no control characters but tab, CR, LF and FF, whose first line
		 * is not a plain-form header (of any version or kind).
		 */
		public boolean isHeaderlessText() {
			return this.header == null && this.text != null && isPlainText(this.text);
		}

		/** All lines, the header included (empty when the content is not UTF-8). */
		public List<String> lines() {
			return this.lines;
		}

		/** The lines after the header. */
		public List<String> body() {
			return this.lines.isEmpty() ? List.of() : this.lines.subList(1, this.lines.size());
		}

		/** A short description of the content, for refusal messages. */
		public String describe() {
			if (this.kind != null) {
				return "a plain " + this.kind + " document";
			}
			if (this.header != null) {
				return "a plain form of a version or kind not read here (" + this.header + ")";
			}
			if (this.bytes.length == 0) {
				return "an empty content";
			}
			return isHeaderlessText() ? "a text without the " + MAGIC + " header" : "binary content (" + this.bytes.length + " bytes) that is not the plain form";
		}

		/** Puts the stream back where it was before the read, when the stream allows it. */
		public void giveBack() {
			this.rewind.run();
		}
	}

	/**
	 * Reads a stream whole without closing it. A FileInputStream is rewound through its channel, a
	 * stream that supports marks through mark and reset; other streams cannot be given back.
	 */
	public static Source read(final InputStream in) {
		if (in == null) {
			throw new IllegalArgumentException("The input stream is null.");
		}
		try {
			Runnable rewind = () -> {
			};
			if (in instanceof FileInputStream) {
				final FileInputStream fileStream = (FileInputStream) in;
				final long position = fileStream.getChannel().position();
				rewind = () -> {
					try {
						fileStream.getChannel().position(position);
					} catch (final IOException e) {
						throw new UncheckedIOException(e);
					}
				};
			} else if (in.markSupported()) {
				in.mark(Integer.MAX_VALUE);
				rewind = () -> {
					try {
						in.reset();
					} catch (final IOException e) {
						throw new UncheckedIOException(e);
					}
				};
			}
			return new Source(in.readAllBytes(), rewind);
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The kind named by a header line, or null when the line is no header of a version and kind this
	 * stand-in reads.
	 */
	public static Kind kindOf(final String headerLine) {
		final String[] words = headerLine.trim().split(" +");
		if (words.length != 3 || !MAGIC.equals(words[0]) || !VERSION.equals(words[1])) {
			return null;
		}
		try {
			return Kind.valueOf(words[2]);
		} catch (final IllegalArgumentException e) {
			return null;
		}
	}

	private static String decode(final byte[] bytes) {
		try {
			final CharBuffer chars = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
			final String text = chars.toString();
			return text.startsWith("\uFEFF") ? text.substring(1) : text;
		} catch (final CharacterCodingException e) {
			return null;
		}
	}

	private static boolean isPlainText(final String text) {
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (c < 0x20 && c != '\t' && c != '\r' && c != '\n' && c != '\f') {
				return false;
			}
		}
		return true;
	}

	/** Splits a text into lines at LF, dropping a CR before it; a final line break ends no extra line. */
	public static List<String> splitLines(final String text) {
		final List<String> lines = new ArrayList<>();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end);
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			lines.add(line);
			start = end + 1;
		}
		return lines;
	}

	/** True for a line that is a note or empty, which readers skip. */
	public static boolean isNote(final String line) {
		return line.isBlank() || line.startsWith("#");
	}

	/** The keyword of a line: up to its first space. */
	public static String keyword(final String line) {
		final int space = line.indexOf(' ');
		return space < 0 ? line : line.substring(0, space);
	}

	/** The rest of a line after its keyword and one space, or "" when the line has nothing more. */
	public static String rest(final String line) {
		final int space = line.indexOf(' ');
		return space < 0 ? "" : line.substring(space + 1);
	}

	/** Builds the error for a line that the form does not allow. */
	public static IllegalArgumentException badLine(final Kind kind, final int lineNumber, final String line, final String why) {
		return new IllegalArgumentException("Plain " + kind + " form, line " + lineNumber + ": " + why + ": " + line);
	}

	// ---- TEXT

	/** Escapes a text as TEXT. */
	public static String escape(final String text) {
		final StringBuilder out = new StringBuilder(text.length() + 8);
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			switch (c) {
			case '\\':
				out.append("\\\\");
				break;
			case '{':
				out.append("\\{");
				break;
			case '}':
				out.append("\\}");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '\t':
				out.append('\t');
				break;
			default:
				if (c < 0x20 || c == 0x7F) {
					out.append(String.format(Locale.ROOT, "\\u%04X", (int) c));
				} else {
					out.append(c);
				}
			}
		}
		return out.toString();
	}

	/** Reads TEXT back. A backslash before any other character stands for that character. */
	public static String unescape(final String text) {
		final StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (c != '\\' || i + 1 == text.length()) {
				out.append(c);
				continue;
			}
			final char next = text.charAt(++i);
			switch (next) {
			case 'n':
				out.append('\n');
				break;
			case 'r':
				out.append('\r');
				break;
			case 'u':
				if (i + 4 < text.length()) {
					try {
						out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
						i += 4;
						break;
					} catch (final NumberFormatException e) {
						// not an escape: the u stands for itself
					}
				}
				out.append('u');
				break;
			default:
				out.append(next);
			}
		}
		return out.toString();
	}

	/**
	 * The end of a TEXT argument that starts at from and runs up to an unescaped closing brace: the
	 * index of that brace, or -1.
	 */
	public static int closingBrace(final String text, final int from) {
		for (int i = from; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (c == '\\') {
				i++;
			} else if (c == '}') {
				return i;
			}
		}
		return -1;
	}

	/** The end of an ATTRS argument up to a closing brace outside quotes: its index, or -1. */
	public static int closingBraceOfAttributes(final String text, final int from) {
		boolean quoted = false;
		for (int i = from; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (quoted && c == '\\') {
				i++;
			} else if (c == '"') {
				quoted = !quoted;
			} else if (!quoted && c == '}') {
				return i;
			}
		}
		return -1;
	}

	// ---- ATTRS

	/** Attributes and, after a lone ":", the TEXT of a line (null when there is none). */
	public record Attributed(Map<String, String> attributes, String text) {

		/** An attribute as text, or the fallback when absent. */
		public String get(final String name, final String fallback) {
			final String value = this.attributes.get(name);
			return value == null ? fallback : value;
		}

		/** An attribute as a number, or the fallback when absent. */
		public double number(final String name, final double fallback) {
			final String value = this.attributes.get(name);
			if (value == null) {
				return fallback;
			}
			try {
				return Double.parseDouble(value);
			} catch (final NumberFormatException e) {
				throw new IllegalArgumentException("Attribute " + name + " is not a number: " + value);
			}
		}

		/** An attribute as a boolean (a name alone is true), false when absent. */
		public boolean flag(final String name) {
			return Boolean.parseBoolean(this.attributes.get(name));
		}
	}

	/** Reads "ATTRS" or "ATTRS : TEXT". */
	public static Attributed parseAttributes(final String text) {
		final Map<String, String> attributes = new LinkedHashMap<>();
		int i = 0;
		final int length = text.length();
		while (i < length) {
			while (i < length && text.charAt(i) == ' ') {
				i++;
			}
			if (i >= length) {
				break;
			}
			if (text.charAt(i) == ':' && (i + 1 == length || text.charAt(i + 1) == ' ')) {
				return new Attributed(attributes, unescape(text.substring(Math.min(i + 2, length))));
			}
			final int nameStart = i;
			while (i < length && text.charAt(i) != '=' && text.charAt(i) != ' ') {
				i++;
			}
			final String name = text.substring(nameStart, i);
			if (i >= length || text.charAt(i) == ' ') {
				attributes.put(name, "true");
				continue;
			}
			i++;
			final StringBuilder value = new StringBuilder();
			if (i < length && text.charAt(i) == '"') {
				i++;
				while (i < length && text.charAt(i) != '"') {
					if (text.charAt(i) == '\\' && i + 1 < length) {
						i++;
					}
					value.append(text.charAt(i++));
				}
				i++;
			} else {
				while (i < length && text.charAt(i) != ' ') {
					value.append(text.charAt(i++));
				}
			}
			attributes.put(name, value.toString());
		}
		return new Attributed(attributes, null);
	}

	/** Writes attributes as ATTRS; null values are left out. */
	public static String formatAttributes(final Map<String, ?> attributes) {
		final StringBuilder out = new StringBuilder();
		for (final Map.Entry<String, ?> entry : attributes.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			if (out.length() > 0) {
				out.append(' ');
			}
			out.append(entry.getKey()).append('=').append(quoteIfNeeded(format(entry.getValue())));
		}
		return out.toString();
	}

	private static String format(final Object value) {
		if (value instanceof Double || value instanceof Float) {
			return number(((Number) value).doubleValue());
		}
		if (value instanceof java.awt.Color) {
			return color((java.awt.Color) value);
		}
		return String.valueOf(value);
	}

	private static String quoteIfNeeded(final String value) {
		boolean bare = !value.isEmpty() && !":".equals(value);
		for (int i = 0; bare && i < value.length(); i++) {
			final char c = value.charAt(i);
			bare = c != ' ' && c != '\t' && c != '"' && c != '\\' && c != '{' && c != '}' && c >= 0x20;
		}
		if (bare) {
			return value;
		}
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** A number as the form writes it: no exponent, no trailing zeros, at most four decimals. */
	public static String number(final double value) {
		if (value == Math.rint(value) && Math.abs(value) < 1e15) {
			return Long.toString((long) value);
		}
		return new java.math.BigDecimal(value).setScale(4, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** A colour as #RRGGBB. */
	public static String color(final java.awt.Color color) {
		return String.format(Locale.ROOT, "#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
	}

	/** Reads #RRGGBB. */
	public static java.awt.Color parseColor(final String text) {
		if (text == null || !text.matches("#[0-9A-Fa-f]{6}")) {
			throw new IllegalArgumentException("A colour is written #RRGGBB: " + text);
		}
		return new java.awt.Color(Integer.parseInt(text.substring(1), 16));
	}

	// ---- PNG

	/** A picture as PNG bytes. */
	public static byte[] png(final java.awt.image.RenderedImage image) {
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (!javax.imageio.ImageIO.write(image, "png", out)) {
				throw new IllegalStateException("No PNG writer is available.");
			}
			return out.toByteArray();
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** PNG bytes as the form writes them. */
	public static String base64(final byte[] png) {
		return Base64.getEncoder().encodeToString(png);
	}

	/** PNG bytes from the form. */
	public static byte[] fromBase64(final String text) {
		try {
			return Base64.getDecoder().decode(text);
		} catch (final IllegalArgumentException e) {
			throw new IllegalArgumentException("A picture is not valid Base64: " + e.getMessage(), e);
		}
	}

	/** Decodes a picture, or throws when its bytes are not an image. */
	public static java.awt.image.BufferedImage decodeImage(final byte[] bytes) {
		try {
			final java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
			if (image == null) {
				throw new IllegalArgumentException("The picture's bytes are not an image that can be decoded.");
			}
			return image;
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes lines as UTF-8, each ended by LF. */
	public static void writeLines(final List<String> lines, final java.io.OutputStream out) {
		try {
			final StringBuilder text = new StringBuilder();
			for (final String line : lines) {
				text.append(line).append('\n');
			}
			out.write(text.toString().getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
