/* Replacement for the maker's Excel import/export library, which is not available here: the .xlsx export writer, built on Apache POI's streaming SXSSF workbook. */
package com.jallera.engineering.imports.exports.api.impl.writer;

import com.jallera.engineering.imports.exports.api.ExcelWritable;
import com.jallera.engineering.imports.exports.api.ExportWriter;
import com.jallera.engineering.imports.exports.api.beans.excel.Field;
import com.jallera.engineering.imports.exports.api.beans.excel.Header;
import com.jallera.engineering.imports.exports.api.exception.ExportWriterException;
import com.jallera.engineering.imports.exports.api.impl.ExcelLayout;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportWriterConfiguration;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Each append places one row on the writable's sheet; sheets appear in the workbook in the order
 * they first receive a row, so a sheet whose rows append child rows comes before the children's
 * sheets. A sheet's columns are set by the first row it receives; a later row with fields or
 * headers not yet there adds columns at the right while the heading rows are still in memory
 * (the first 100 rows of the sheet), and fails with ExportWriterException after that.
 * <p>
 * Cells: String as text; Boolean as a boolean; Date and Calendar as a date number shown as
 * {@link ExcelLayout#DATE_FORMAT}; Integer, Short, Byte, Double and Float as numbers (a Float
 * through its decimal text, so 1.1f is stored as 1.1); Long and BigInteger as numbers while a
 * double holds them exactly (up to 2^53), as text beyond; BigDecimal as a number when a double
 * gives it back exactly, as plain text otherwise; NaN and infinities as text; null as no cell; any
 * other object as its toString text.
 */
public class StreamingExcelExportWriter implements ExportWriter<ExcelWritable> {

	private static final int ROW_ACCESS_WINDOW = 100;
	private static final long MAX_EXACT_LONG = 1L << 53;
	private static final int COLUMN_WIDTH = 20;

	private final ExcelExportWriterConfiguration configuration;
	private final SXSSFWorkbook workbook;
	private final CellStyle headingStyle;
	private final CellStyle dateStyle;
	// Excel sheet names are unique without regard to case.
	private final Map<String, SheetLayout> layouts = new TreeMap<String, SheetLayout>(String.CASE_INSENSITIVE_ORDER);
	private boolean written = false;
	private boolean closed = false;

	public StreamingExcelExportWriter(ExcelExportWriterConfiguration configuration) {
		this.configuration = configuration;
		this.workbook = new SXSSFWorkbook(ROW_ACCESS_WINDOW);
		this.workbook.setCompressTempFiles(true);

		Font bold = this.workbook.createFont();
		bold.setBold(true);
		this.headingStyle = this.workbook.createCellStyle();
		this.headingStyle.setFont(bold);

		this.dateStyle = this.workbook.createCellStyle();
		this.dateStyle.setDataFormat(this.workbook.getCreationHelper().createDataFormat().getFormat(ExcelLayout.DATE_FORMAT));
	}

	/**
	 * The row number is taken before the values are read, and the row is filled after: reading a
	 * value may append rows of its own, and those land after this row even on the same sheet.
	 */
	@Override
	public void append(ExcelWritable writable) throws ExportWriterException {
		if (writable == null) {
			throw new IllegalArgumentException("Cannot append a null writable");
		}
		if (this.closed || this.written) {
			throw new ExportWriterException("The workbook has already been written or closed; no row can be added");
		}
		List<Field> fields = writable.getFields() == null ? Collections.<Field>emptyList() : new ArrayList<Field>(writable.getFields());
		SheetLayout layout = getLayout(getSheetName(writable));
		layout.addColumns(fields);
		int rowIndex = layout.nextRow++;

		List<Integer> columns = new ArrayList<Integer>();
		List<Object> values = new ArrayList<Object>();
		for (Field field : fields) {
			for (Header header : field.getHeaders()) {
				columns.add(layout.columns.get(header));
				values.add(writable.getValue(field, header));
			}
		}

		try {
			Row row = layout.sheet.createRow(rowIndex);
			for (int i = 0; i < values.size(); i++) {
				setCell(row, columns.get(i), values.get(i));
			}
		} catch (IllegalArgumentException | IllegalStateException e) {
			throw new ExportWriterException("Cannot write row " + (rowIndex + 1) + " of sheet '" + layout.sheet.getSheetName() + "': " + e.getMessage(), e);
		}
	}

	/**
	 * Writes the whole workbook to the stream, once, and leaves the stream open.
	 */
	@Override
	public void write(OutputStream outputStream) throws ExportWriterException {
		if (outputStream == null) {
			throw new ExportWriterException("No output stream to write the workbook to");
		}
		if (this.closed || this.written) {
			throw new ExportWriterException("The workbook has already been written or closed");
		}
		try {
			this.workbook.write(outputStream);
			outputStream.flush();
			this.written = true;
		} catch (IOException e) {
			throw new ExportWriterException("Cannot write the workbook: " + e.getMessage(), e);
		}
	}

	/**
	 * Releases the workbook, which also deletes the temporary files of the streamed rows; a second
	 * call does nothing.
	 */
	@Override
	public void close() throws ExportWriterException {
		if (this.closed) {
			return;
		}
		this.closed = true;
		try {
			this.workbook.close();
		} catch (IOException e) {
			throw new ExportWriterException("Cannot close the workbook: " + e.getMessage(), e);
		}
	}

	/**
	 * The writable's own sheet name, else the one configured for its class or nearest superclass,
	 * else its class's simple name; made a valid sheet name, so cut to 31 characters.
	 */
	private String getSheetName(ExcelWritable writable) {
		String name = writable.getWritingSheetName();
		for (Class<?> type = writable.getClass(); isEmpty(name) && type != null; type = type.getSuperclass()) {
			name = this.configuration.getSheetByType().get(type);
		}
		if (isEmpty(name)) {
			name = writable.getClass().getSimpleName();
		}
		if (isEmpty(name)) {
			name = "Sheet";
		}
		return WorkbookUtil.createSafeSheetName(name);
	}

	private SheetLayout getLayout(String sheetName) {
		SheetLayout layout = this.layouts.get(sheetName);
		if (layout == null) {
			SXSSFSheet sheet = this.workbook.createSheet(sheetName);
			sheet.setDefaultColumnWidth(COLUMN_WIDTH);
			sheet.createRow(ExcelLayout.NAME_ROW);
			sheet.createRow(ExcelLayout.TYPE_ROW);
			sheet.createRow(ExcelLayout.HEADER_ROW);
			sheet.createFreezePane(0, ExcelLayout.FIRST_DATA_ROW);
			layout = new SheetLayout(sheet);
			this.layouts.put(sheetName, layout);
		}
		return layout;
	}

	private void setCell(Row row, int column, Object value) {
		if (value == null) {
			return;
		}
		Cell cell = row.createCell(column);
		if (value instanceof String) {
			cell.setCellValue((String) value);
		} else if (value instanceof Boolean) {
			cell.setCellValue((Boolean) value);
		} else if (value instanceof Date) {
			cell.setCellValue((Date) value);
			cell.setCellStyle(this.dateStyle);
		} else if (value instanceof Calendar) {
			cell.setCellValue(((Calendar) value).getTime());
			cell.setCellStyle(this.dateStyle);
		} else if (value instanceof Long) {
			long number = (Long) value;
			if (Math.abs(number) <= MAX_EXACT_LONG) {
				cell.setCellValue(number);
			} else {
				cell.setCellValue(Long.toString(number));
			}
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			cell.setCellValue(((Number) value).doubleValue());
		} else if (value instanceof Float) {
			setDouble(cell, Double.parseDouble(value.toString()));
		} else if (value instanceof BigDecimal) {
			BigDecimal number = (BigDecimal) value;
			double asDouble = number.doubleValue();
			if (Double.isFinite(asDouble) && BigDecimal.valueOf(asDouble).compareTo(number) == 0) {
				cell.setCellValue(asDouble);
			} else {
				cell.setCellValue(number.toPlainString());
			}
		} else if (value instanceof BigInteger) {
			BigInteger number = (BigInteger) value;
			if (number.abs().compareTo(BigInteger.valueOf(MAX_EXACT_LONG)) <= 0) {
				cell.setCellValue(number.doubleValue());
			} else {
				cell.setCellValue(number.toString());
			}
		} else if (value instanceof Number) {
			setDouble(cell, ((Number) value).doubleValue());
		} else {
			cell.setCellValue(String.valueOf(value));
		}
	}

	private static void setDouble(Cell cell, double number) {
		if (Double.isFinite(number)) {
			cell.setCellValue(number);
		} else {
			cell.setCellValue(Double.toString(number));
		}
	}

	private static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	/**
	 * Columns of one sheet: the column of each header, and the next free row.
	 */
	private final class SheetLayout {
		private final SXSSFSheet sheet;
		private final Map<Header, Integer> columns = new HashMap<Header, Integer>();
		private int columnCount = 0;
		private int nextRow = ExcelLayout.FIRST_DATA_ROW;

		private SheetLayout(SXSSFSheet sheet) {
			this.sheet = sheet;
		}

		/**
		 * Gives a column to each header not yet placed. The new columns of a field sit side by
		 * side; its name and type are written over the first of them and merged over all.
		 */
		private void addColumns(List<Field> fields) throws ExportWriterException {
			for (Field field : fields) {
				List<Header> missing = new ArrayList<Header>();
				for (Header header : field.getHeaders()) {
					if (!this.columns.containsKey(header) && !missing.contains(header)) {
						missing.add(header);
					}
				}
				if (missing.isEmpty()) {
					continue;
				}
				Row nameRow = this.sheet.getRow(ExcelLayout.NAME_ROW);
				Row typeRow = this.sheet.getRow(ExcelLayout.TYPE_ROW);
				Row headerRow = this.sheet.getRow(ExcelLayout.HEADER_ROW);
				if (nameRow == null || typeRow == null || headerRow == null) {
					throw new ExportWriterException("Sheet '" + this.sheet.getSheetName() + "' has no column for field " + field.getName() + " " + missing
							+ ", and its heading rows are already streamed out");
				}
				int first = this.columnCount;
				for (Header header : missing) {
					int column = this.columnCount++;
					this.columns.put(header, column);
					styled(nameRow.createCell(column));
					styled(typeRow.createCell(column));
					Cell headerCell = styled(headerRow.createCell(column));
					if (!isEmpty(header.getName())) {
						headerCell.setCellValue(header.getName());
					}
				}
				nameRow.getCell(first).setCellValue(field.getName());
				typeRow.getCell(first).setCellValue(field.getType());
				if (missing.size() > 1) {
					this.sheet.addMergedRegion(new CellRangeAddress(ExcelLayout.NAME_ROW, ExcelLayout.NAME_ROW, first, this.columnCount - 1));
					this.sheet.addMergedRegion(new CellRangeAddress(ExcelLayout.TYPE_ROW, ExcelLayout.TYPE_ROW, first, this.columnCount - 1));
				}
			}
		}

		private Cell styled(Cell cell) {
			cell.setCellStyle(StreamingExcelExportWriter.this.headingStyle);
			return cell;
		}
	}
}
