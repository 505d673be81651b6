/* Stand-in for Aspose (an office renderer and converter), which is not available here: a row of a table of a Word document, made of cells (see Node; written in the plain form as told in com.aspose.standin.PlainForm). */
package com.aspose.words;

/** A row: its children are cells. */
public class Row extends CompositeNode {

	Row() {
	}

	/** A new empty row, for the document. */
	public Row(final Document doc) {
	}

	private final RowFormat rowFormat = new RowFormat();

	public RowFormat getRowFormat() {
		return this.rowFormat;
	}

	public Table getParentTable() {
		return getParentNode() instanceof Table ? (Table) getParentNode() : null;
	}

	/** The cells of the row. */
	public CellCollection getCells() {
		return new CellCollection(this);
	}

	public Cell getFirstCell() {
		return getCells().get(0);
	}


	@Override
	int nodeType() {
		return NodeType.ROW;
	}

	@Override
	Node copy() {
		return new Row();
	}
}
