/* Stand-in for Aspose (an office renderer and converter), which is not available here: fills a workbook's smart markers (cells holding &=NAME.column) with the records of data tables. */
package com.aspose.cells;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cell holding "&=NAME.column" (NAME a data source set on the designer) receives that column of
 * the first record, the cells below it the next records' values; "&=NAME.column" for a source that
 * was not set is left as it is.
 */
public class WorkbookDesigner {

	private Workbook workbook;
	private final Map<String, ICellsDataTable> sources = new LinkedHashMap<>();

	public void setWorkbook(final Workbook workbook) {
		this.workbook = workbook;
	}

	public Workbook getWorkbook() {
		return this.workbook;
	}

	public void setDataSource(final String dataSourceName, final ICellsDataTable dataTable) {
		this.sources.put(dataSourceName.toLowerCase(java.util.Locale.ROOT), dataTable);
	}

	/** Fills the smart markers of every sheet. */
	public void process() {
		final WorksheetCollection sheets = this.workbook.getWorksheets();
		for (int s = 0; s < sheets.getCount(); s++) {
			final Worksheet sheet = sheets.get(s);
			final int maxRow = sheet.maxRow();
			final int maxColumn = sheet.maxColumn();
			for (int row = 0; row <= maxRow; row++) {
				for (int column = 0; column <= maxColumn; column++) {
					final Object value = sheet.value(row, column);
					if (value instanceof String && ((String) value).startsWith("&=") && ((String) value).contains(".")) {
						final String marker = ((String) value).substring(2);
						final ICellsDataTable table = this.sources.get(marker.substring(0, marker.indexOf('.')).toLowerCase(java.util.Locale.ROOT));
						if (table != null) {
							fill(sheet, row, column, table, marker.substring(marker.indexOf('.') + 1));
						}
					}
				}
			}
		}
	}

	private static void fill(final Worksheet sheet, final int row, final int column, final ICellsDataTable table, final String columnName) {
		sheet.put(row, column, null);
		table.beforeFirst();
		int at = row;
		while (table.next()) {
			final Object value = table.get(columnName);
			sheet.put(at++, column, value instanceof Number ? (Object) ((Number) value).doubleValue() : value == null ? null : value instanceof Boolean ? value : value.toString());
		}
	}
}
