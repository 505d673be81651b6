/* Stand-in for Aspose (an office renderer and converter), which is not available here: a table of records that a workbook designer fills smart markers with. */
package com.aspose.cells;

/** Records of named columns, read one after the other. */
public interface ICellsDataTable {

	String[] getColumns();

	int getCount();

	/** Goes back before the first record. */
	void beforeFirst();

	/** Goes to the next record; false when there is none left. */
	boolean next();

	Object get(int columnIndex);

	Object get(String columnName);
}
