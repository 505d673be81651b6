/* Replacement for the maker's Excel import/export library, which is not available here: the Excel reader, built on Apache POI, that turns each row into typed values under its field headers. */
package com.jallera.engineering.imports.exports.api.impl.reader;

import com.jallera.engineering.imports.exports.api.ExcelExportReader;
import com.jallera.engineering.imports.exports.api.beans.excel.Field;
import com.jallera.engineering.imports.exports.api.beans.excel.Header;
import com.jallera.engineering.imports.exports.api.beans.excel.Sheet;
import com.jallera.engineering.imports.exports.api.impl.ExcelLayout;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Reads an .xlsx (or .xls) workbook, opened read-only, laid out as described in
 * {@link ExcelLayout}. A column belongs to the field named in its first heading row; a column
 * with an empty name cell continues the field on its left when it lies in that name's merged
 * cell or has a header name of its own, and is skipped otherwise. A name seen again further right
 * adds its columns to the field already read.
 * <p>
 * Row values follow the field type written in the second heading row:
 * <ul>
 * <li>LONG: Long; INTEGER: Integer; FLOAT: Float; DOUBLE: Double; BIG_DECIMAL: BigDecimal;</li>
 * <li>BOOLEAN: Boolean (from a boolean cell, the text true/false, or a number, non-zero being
 * true);</li>
 * <li>DATE and PERIOD: Date (from a date number, or text as yyyy-MM-dd HH:mm:ss, yyyy-MM-dd'T'HH:mm:ss,
 * yyyy-MM-dd HH:mm or yyyy-MM-dd);</li>
 * <li>every other type (INDEX, RESOURCE, RESOURCE_DEFINITION, STRING, USER, GROUP, I18N,
 * EXTERNAL_ELEMENT, the collections, ...): String. A number gives its plain digits (42, not 42.0
 * nor 4.2E1), a date-formatted number its shown text, a boolean true or false.</li>
 * </ul>
 * An empty cell gives null. A cell that does not fit its field type (text that is no number in a
 * LONG column, say) is handed over as read: String for text, Double for a number, Boolean for a
 * boolean. Formula cells give their last computed result. Rows whose cells are all empty are
 * skipped.
 */
public class ExcelExportReaderImpl implements ExcelExportReader {

	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	private final Workbook workbook;
	private final DataFormatter formatter = new DataFormatter();

	public ExcelExportReaderImpl(File file) throws IOException {
		this.workbook = WorkbookFactory.create(file, null, true);
	}

	@Override
	public Set<Sheet> getSheets() {
		Set<Sheet> sheets = new LinkedHashSet<Sheet>();
		for (String name : getSheetsName()) {
			sheets.add(new Sheet(name));
		}
		return sheets;
	}

	@Override
	public Set<String> getSheetsName() {
		Set<String> names = new LinkedHashSet<String>();
		for (int i = 0; i < this.workbook.getNumberOfSheets(); i++) {
			names.add(this.workbook.getSheetName(i));
		}
		return names;
	}

	@Override
	public void parseSheet(String sheetName, RowListener listener) {
		org.apache.poi.ss.usermodel.Sheet sheet = sheetName == null ? null : this.workbook.getSheet(sheetName);
		if (sheet == null) {
			throw new IllegalArgumentException("No sheet named '" + sheetName + "' in the workbook");
		}
		List<Column> columns = readColumns(sheet);
		Set<Field> fields = new LinkedHashSet<Field>();
		for (Column column : columns) {
			fields.add(column.field);
		}
		if (listener.setFields(fields) == RowListenerResult.TERMINATE) {
			return;
		}
		for (int rowIndex = ExcelLayout.FIRST_DATA_ROW; rowIndex <= sheet.getLastRowNum(); rowIndex++) {
			Row row = sheet.getRow(rowIndex);
			if (row == null) {
				continue;
			}
			Map<Header, Object> values = new LinkedHashMap<Header, Object>();
			for (Field field : fields) {
				for (Header header : field.getHeaders()) {
					values.put(header, null);
				}
			}
			boolean empty = true;
			for (Column column : columns) {
				Object value = toValue(row.getCell(column.index), column.field.getType());
				if (value == null) {
					continue;
				}
				// Two columns under the same field and header name: the first filled one counts.
				if (values.get(column.header) == null) {
					values.put(column.header, value);
				}
				if (!"".equals(value)) {
					empty = false;
				}
			}
			if (empty) {
				continue;
			}
			if (listener.parse(values) == RowListenerResult.TERMINATE) {
				return;
			}
		}
	}

	@Override
	public void close() throws IOException {
		this.workbook.close();
	}

	private List<Column> readColumns(org.apache.poi.ss.usermodel.Sheet sheet) {
		Row nameRow = sheet.getRow(ExcelLayout.NAME_ROW);
		Row typeRow = sheet.getRow(ExcelLayout.TYPE_ROW);
		Row headerRow = sheet.getRow(ExcelLayout.HEADER_ROW);
		int columnCount = Math.max(lastCellNum(nameRow), Math.max(lastCellNum(typeRow), lastCellNum(headerRow)));

		// Columns inside a merged name cell, other than its first one.
		Set<Integer> continued = new HashSet<Integer>();
		for (CellRangeAddress region : sheet.getMergedRegions()) {
			if (region.getFirstRow() <= ExcelLayout.NAME_ROW && ExcelLayout.NAME_ROW <= region.getLastRow()) {
				for (int column = region.getFirstColumn() + 1; column <= region.getLastColumn(); column++) {
					continued.add(column);
				}
			}
		}

		Map<String, Field> fieldsByName = new LinkedHashMap<String, Field>();
		List<Column> columns = new ArrayList<Column>();
		Field previous = null;
		for (int index = 0; index < columnCount; index++) {
			String name = headingText(nameRow, index);
			String headerName = headingText(headerRow, index);
			Field field;
			if (!name.isEmpty()) {
				field = fieldsByName.get(name);
				if (field == null) {
					field = new Field(name, headingText(typeRow, index).trim());
					fieldsByName.put(name, field);
				}
			} else if (previous != null && (continued.contains(index) || !headerName.isEmpty())) {
				field = previous;
			} else {
				previous = null;
				continue;
			}
			Header header = new Header(field, headerName);
			field.addHeader(header);
			columns.add(new Column(index, field, header));
			previous = field;
		}
		return columns;
	}

	private static int lastCellNum(Row row) {
		return row == null ? 0 : Math.max(row.getLastCellNum(), 0);
	}

	private String headingText(Row row, int index) {
		String text = row == null ? null : toText(row.getCell(index));
		return text == null ? "" : text;
	}

	private static CellType typeOf(Cell cell) {
		if (cell == null) {
			return CellType.BLANK;
		}
		CellType type = cell.getCellType();
		return type == CellType.FORMULA ? cell.getCachedFormulaResultType() : type;
	}

	private Object toValue(Cell cell, String fieldType) {
		CellType type = typeOf(cell);
		if (type != CellType.STRING && type != CellType.NUMERIC && type != CellType.BOOLEAN) {
			return null;
		}
		switch (fieldType == null ? "" : fieldType) {
			case "LONG":
				return toLong(cell, type);
			case "INTEGER":
				return toInteger(cell, type);
			case "FLOAT":
				return toFloat(cell, type);
			case "DOUBLE":
				return toDouble(cell, type);
			case "BIG_DECIMAL":
				return toBigDecimal(cell, type);
			case "BOOLEAN":
				return toBoolean(cell, type);
			case "DATE":
			case "PERIOD":
				return toDate(cell, type);
			default:
				return toText(cell);
		}
	}

	/**
	 * The value as read, for a cell that does not fit its field type; blank text gives null.
	 */
	private static Object asRead(Cell cell, CellType type) {
		switch (type) {
			case NUMERIC:
				return cell.getNumericCellValue();
			case BOOLEAN:
				return cell.getBooleanCellValue();
			default:
				String text = cell.getStringCellValue();
				return text.trim().isEmpty() ? null : text;
		}
	}

	private static Object toLong(Cell cell, CellType type) {
		if (type == CellType.NUMERIC) {
			double number = cell.getNumericCellValue();
			if (number == Math.rint(number) && Math.abs(number) <= Long.MAX_VALUE) {
				return (long) number;
			}
		} else if (type == CellType.STRING) {
			String text = cell.getStringCellValue().trim();
			try {
				return text.isEmpty() ? null : new BigDecimal(text).longValueExact();
			} catch (ArithmeticException | NumberFormatException e) {
				// handed over as read
			}
		}
		return asRead(cell, type);
	}

	private static Object toInteger(Cell cell, CellType type) {
		if (type == CellType.NUMERIC) {
			double number = cell.getNumericCellValue();
			if (number == Math.rint(number) && number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) {
				return (int) number;
			}
		} else if (type == CellType.STRING) {
			String text = cell.getStringCellValue().trim();
			try {
				return text.isEmpty() ? null : new BigDecimal(text).intValueExact();
			} catch (ArithmeticException | NumberFormatException e) {
				// handed over as read
			}
		}
		return asRead(cell, type);
	}

	private static Object toFloat(Cell cell, CellType type) {
		if (type == CellType.NUMERIC) {
			return (float) cell.getNumericCellValue();
		} else if (type == CellType.STRING) {
			String text = cell.getStringCellValue().trim();
			try {
				return text.isEmpty() ? null : Float.parseFloat(text);
			} catch (NumberFormatException e) {
				// handed over as read
			}
		}
		return asRead(cell, type);
	}

	private static Object toDouble(Cell cell, CellType type) {
		if (type == CellType.NUMERIC) {
			return cell.getNumericCellValue();
		} else if (type == CellType.STRING) {
			String text = cell.getStringCellValue().trim();
			try {
				return text.isEmpty() ? null : Double.parseDouble(text);
			} catch (NumberFormatException e) {
				// handed over as read
			}
		}
		return asRead(cell, type);
	}

	private static Object toBigDecimal(Cell cell, CellType type) {
		if (type == CellType.NUMERIC) {
			return BigDecimal.valueOf(cell.getNumericCellValue());
		} else if (type == CellType.STRING) {
			String text = cell.getStringCellValue().trim();
			try {
				return text.isEmpty() ? null : new BigDecimal(text);
			} catch (NumberFormatException e) {
				// handed over as read
			}
		}
		return asRead(cell, type);
	}

	private static Object toBoolean(Cell cell, CellType type) {
		if (type == CellType.BOOLEAN) {
			return cell.getBooleanCellValue();
		} else if (type == CellType.NUMERIC) {
			return cell.getNumericCellValue() != 0;
		}
		String text = cell.getStringCellValue().trim();
		if ("true".equalsIgnoreCase(text)) {
			return Boolean.TRUE;
		} else if ("false".equalsIgnoreCase(text)) {
			return Boolean.FALSE;
		}
		return asRead(cell, type);
	}

	private static Object toDate(Cell cell, CellType type) {
		if (type == CellType.NUMERIC) {
			if (DateUtil.isValidExcelDate(cell.getNumericCellValue())) {
				return cell.getDateCellValue();
			}
		} else if (type == CellType.STRING) {
			String text = cell.getStringCellValue().trim();
			for (String pattern : DATE_PATTERNS) {
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				format.setLenient(false);
				ParsePosition position = new ParsePosition(0);
				Date date = format.parse(text, position);
				if (date != null && position.getIndex() == text.length()) {
					return date;
				}
			}
		}
		return asRead(cell, type);
	}

	/**
	 * A cell as text: text as is, a boolean as true or false, a date-formatted number as shown,
	 * any other number in plain digits; null for an empty cell.
	 */
	private String toText(Cell cell) {
		CellType type = typeOf(cell);
		switch (type) {
			case STRING:
				return cell.getStringCellValue();
			case BOOLEAN:
				return Boolean.toString(cell.getBooleanCellValue());
			case NUMERIC:
				double number = cell.getNumericCellValue();
				if (DateUtil.isCellDateFormatted(cell)) {
					return this.formatter.formatRawCellContents(number, cell.getCellStyle().getDataFormat(), cell.getCellStyle().getDataFormatString());
				}
				return plainNumber(number);
			default:
				return null;
		}
	}

	private static String plainNumber(double number) {
		if (number == Math.rint(number) && Math.abs(number) < 1e15) {
			return Long.toString((long) number);
		}
		return BigDecimal.valueOf(number).stripTrailingZeros().toPlainString();
	}

	/**
	 * One column of the sheet, under its field and header.
	 */
	private static final class Column {
		private final int index;
		private final Field field;
		private final Header header;

		private Column(int index, Field field, Header header) {
			this.index = index;
			this.field = field;
			this.header = header;
		}
	}
}
