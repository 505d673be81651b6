/* Stand-in for Aspose (an office renderer and converter), which is not available here: a table of a Word document, made of rows (see Node; written in the plain form as told in com.aspose.standin.PlainForm). */
package com.aspose.words;

/** A table: its children are rows. */
public class Table extends CompositeNode {

	Table() {
	}

	/** The rows of the table. */
	public NodeCollection getRows() {
		return getChildNodes(NodeType.ROW, false);
	}

	public Row getFirstRow() {
		return (Row) getRows().get(0);
	}

	public Row getLastRow() {
		return (Row) getRows().get(getRows().getCount() - 1);
	}


	@Override
	int nodeType() {
		return NodeType.TABLE;
	}

	@Override
	Node copy() {
		return new Table();
	}
}
