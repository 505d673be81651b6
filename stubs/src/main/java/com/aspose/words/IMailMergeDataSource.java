/* Stand-in for Aspose (an office renderer and converter), which is not available here: a source of records for a mail merge with regions. */
package com.aspose.words;

import com.aspose.words.ref.Ref;

/** The records of a region TableStart:NAME ... TableEnd:NAME, NAME being the table name. */
public interface IMailMergeDataSource {

	/** The name of the region the records fill. */
	String getTableName() throws Exception;

	/** Goes to the next record; false when there is none left. */
	boolean moveNext() throws Exception;

	/** The value of a field of the current record, through the holder; false when the record has no such field. */
	boolean getValue(String fieldName, Ref<Object> fieldValue) throws Exception;

	/** The source of a nested region of that name, or null. */
	IMailMergeDataSource getChildDataSource(String tableName) throws Exception;
}
