/* Stand-in for Aspose (an office renderer and converter), which is not available here: reads a workbook's sheets from the CELLS part of the plain form described in com.aspose.standin.PlainForm, or from a CSV text. */
package com.aspose.cells;

import com.aspose.standin.PlainForm;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reading of the CELLS part of the plain form, and of CSV. */
final class CellsForm {

	private static final PlainForm.Kind KIND = PlainForm.Kind.CELLS;
	private static final Pattern CELL_LINE = Pattern.compile("([A-Z]+)([1-9][0-9]*)([:=])(?: (.*))?");
	private static final Pattern NUMBER = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
	private static final String FIRST_SHEET = "Sheet1";

	private CellsForm() {
	}

	/** Reads the lines after a CELLS header. */
	static void read(final List<String> body, final WorksheetCollection sheets) {
		Worksheet sheet = null;
		int number = 1;
		for (final String line : body) {
			number++;
			if (PlainForm.isNote(line)) {
				continue;
			}
			if ("SHEET".equals(PlainForm.keyword(line))) {
				sheet = new Worksheet(PlainForm.unescape(PlainForm.rest(line)));
				sheets.add(sheet);
				continue;
			}
			if ("RANGE".equals(PlainForm.keyword(line)) || "PICTURE".equals(PlainForm.keyword(line)) || "LINK".equals(PlainForm.keyword(line))) {
				if (sheet == null) {
					sheet = new Worksheet(FIRST_SHEET);
					sheets.add(sheet);
				}
				readPart(sheet, PlainForm.keyword(line), PlainForm.rest(line), number, line);
				continue;
			}
			final Matcher cell = CELL_LINE.matcher(line);
			if (!cell.matches()) {
				throw PlainForm.badLine(KIND, number, line, "neither SHEET nor a cell (A1: text, A1= number)");
			}
			if (sheet == null) {
				sheet = new Worksheet(FIRST_SHEET);
				sheets.add(sheet);
			}
			final String value = cell.group(4) == null ? "" : cell.group(4);
			final Object content;
			if (":".equals(cell.group(3))) {
				content = PlainForm.unescape(value);
			} else if ("TRUE".equals(value) || "FALSE".equals(value)) {
				content = Boolean.valueOf(value);
			} else {
				try {
					content = Double.valueOf(value);
				} catch (final NumberFormatException e) {
					throw PlainForm.badLine(KIND, number, line, "not a number");
				}
			}
			sheet.put(Integer.parseInt(cell.group(2)) - 1, column(cell.group(1)), content);
		}
		if (sheets.isEmpty()) {
			sheets.add(new Worksheet(FIRST_SHEET));
		}
	}

	/** The column index (from 0) of letters: A is 0, Z 25, AA 26. */
	static int column(final String letters) {
		int column = 0;
		for (final char c : letters.toCharArray()) {
			column = column * 26 + (c - 'A' + 1);
		}
		return column - 1;
	}

	/** Reads a CSV text into one sheet. */
	static void readCsv(final List<String> lines, final WorksheetCollection sheets) {
		final Worksheet sheet = new Worksheet(FIRST_SHEET);
		sheets.add(sheet);
		if (lines.isEmpty()) {
			return;
		}
		final char separator = separator(lines.get(0));
		int row = 0;
		for (final String line : lines) {
			final List<String> values = split(line, separator);
			for (int column = 0; column < values.size(); column++) {
				final String value = values.get(column);
				if (!value.isEmpty()) {
					sheet.put(row, column, NUMBER.matcher(value).matches() ? (Object) Double.valueOf(value) : value);
				}
			}
			row++;
		}
	}

	private static char separator(final String line) {
		char best = ',';
		long most = -1;
		for (final char candidate : new char[] { ',', ';', '\t' }) {
			final long count = line.chars().filter(c -> c == candidate).count();
			if (count > most) {
				most = count;
				best = candidate;
			}
		}
		return best;
	}

	private static List<String> split(final String line, final char separator) {
		final List<String> values = new ArrayList<>();
		final StringBuilder value = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			final char c = line.charAt(i);
			if (quoted) {
				if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
					value.append('"');
					i++;
				} else if (c == '"') {
					quoted = false;
				} else {
					value.append(c);
				}
			} else if (c == '"' && value.length() == 0) {
				quoted = true;
			} else if (c == separator) {
				values.add(value.toString());
				value.setLength(0);
			} else {
				value.append(c);
			}
		}
		values.add(value.toString());
		return values;
	}

	private static final Pattern REF = Pattern.compile("([A-Z]+)([1-9][0-9]*)");

	/** A RANGE NAME REF[:REF], PICTURE REF ATTRS (w, h, png) or LINK REF ADDRESS [: TEXT] line of a sheet. */
	private static void readPart(final Worksheet sheet, final String keyword, final String rest, final int number, final String line) {
		final String[] words = rest.split(" ", 3);
		if ("RANGE".equals(keyword)) {
			if (words.length < 2) {
				throw PlainForm.badLine(KIND, number, line, "RANGE NAME REF[:REF]");
			}
			final String[] refs = words[1].split(":");
			final int[] first = ref(refs[0], number, line);
			final int[] last = refs.length > 1 ? ref(refs[1], number, line) : first;
			sheet.ranges().add(new Range(words[0], sheet, first[0], first[1], last[0] - first[0] + 1, last[1] - first[1] + 1));
		} else if ("PICTURE".equals(keyword)) {
			final int[] at = ref(words[0], number, line);
			final PlainForm.Attributed attributes = PlainForm.parseAttributes(rest.substring(words[0].length()).trim());
			sheet.getPictures().add(at[0], at[1], PlainForm.fromBase64(attributes.get("png", "")));
		} else {
			final int[] at = ref(words[0], number, line);
			final String address = words.length > 1 ? words[1] : "";
			final int colon = rest.indexOf(" : ");
			sheet.getHyperlinks().add(at[0], at[1], address, colon < 0 ? address : PlainForm.unescape(rest.substring(colon + 3)));
		}
	}

	/** Row and column (from 0) of a reference such as B2. */
	static int[] ref(final String text, final int number, final String line) {
		final Matcher matcher = REF.matcher(text);
		if (!matcher.matches()) {
			throw PlainForm.badLine(KIND, number, line, "not a cell reference: " + text);
		}
		return new int[] { Integer.parseInt(matcher.group(2)) - 1, column(matcher.group(1)) };
	}

	/** The letters of a column index (0 is A). */
	static String letters(final int column) {
		final StringBuilder letters = new StringBuilder();
		for (int c = column + 1; c > 0; c = (c - 1) / 26) {
			letters.insert(0, (char) ('A' + (c - 1) % 26));
		}
		return letters.toString();
	}

	/** Writes the workbook in the plain CELLS form. */
	static void write(final WorksheetCollection sheets, final java.io.OutputStream out) {
		final List<String> lines = new java.util.ArrayList<>();
		lines.add(PlainForm.header(KIND));
		for (int s = 0; s < sheets.getCount(); s++) {
			final Worksheet sheet = sheets.get(s);
			lines.add("SHEET " + PlainForm.escape(sheet.name()));
			for (int row = 0; row <= sheet.maxRow(); row++) {
				for (int column = 0; column <= sheet.maxColumn(); column++) {
					final Object value = sheet.value(row, column);
					if (value instanceof String) {
						lines.add(letters(column) + (row + 1) + ": " + PlainForm.escape((String) value));
					} else if (value != null) {
						lines.add(letters(column) + (row + 1) + "= " + Worksheet.shown(value));
					}
				}
			}
			for (final Range range : sheet.ranges()) {
				lines.add("RANGE " + range.getName() + " " + letters(range.getFirstColumn()) + (range.getFirstRow() + 1)
						+ (range.getRowCount() == 1 && range.getColumnCount() == 1 ? ""
								: ":" + letters(range.getFirstColumn() + range.getColumnCount() - 1) + (range.getFirstRow() + range.getRowCount())));
			}
			for (final Picture picture : sheet.getPictures()) {
				lines.add("PICTURE " + letters(picture.getX()) + (picture.getY() + 1) + " png=" + PlainForm.base64(picture.png()));
			}
			for (final Hyperlinks.Link link : sheet.getHyperlinks().links()) {
				lines.add("LINK " + letters(link.column()) + (link.row() + 1) + " " + link.address() + " : " + PlainForm.escape(link.text()));
			}
		}
		PlainForm.writeLines(lines, out);
	}
}
