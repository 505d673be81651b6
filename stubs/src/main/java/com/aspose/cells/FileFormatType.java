/* Stand-in for Aspose (an office renderer and converter), which is not available here: the formats a workbook is saved in. */
package com.aspose.cells;

public final class FileFormatType {

	public static final int XLSX97_2003 = 5;
	public static final int XLSX = 6;
	public static final int PDF = 13;
	public static final int ODS = 14;

	private FileFormatType() {
	}
}
