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
}
