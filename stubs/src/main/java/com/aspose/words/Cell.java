/* Stand-in for Aspose (an office renderer and converter), which is not available here: a cell of a table row of a Word document, which holds blocks (see Node; written in the plain form as told in com.aspose.standin.PlainForm). */
package com.aspose.words;

/** A cell: its children are blocks. */
public class Cell extends CompositeNode {

	private final CellFormat cellFormat = new CellFormat();

	Cell() {
	}

	/** A new empty cell, for the document. */
	public Cell(final Document doc) {
	}

	public Row getParentRow() {
		return getParentNode() instanceof Row ? (Row) getParentNode() : null;
	}

	/** The first paragraph of the cell, or null. */
	public Paragraph getFirstParagraph() {
		return (Paragraph) getChildNodes(NodeType.PARAGRAPH, false).get(0);
	}

	/** The paragraphs of the cell, in order. */
	public java.util.List<Paragraph> getParagraphs() {
		final java.util.List<Paragraph> paragraphs = new java.util.ArrayList<>();
		for (final Node node : getChildNodes(NodeType.PARAGRAPH, false)) {
			paragraphs.add((Paragraph) node);
		}
		return paragraphs;
	}

	public CellFormat getCellFormat() {
		return this.cellFormat;
	}


	@Override
	int nodeType() {
		return NodeType.CELL;
	}

	@Override
	Node copy() {
		final Cell copy = new Cell();
		copy.getCellFormat().setWidth(this.cellFormat.getWidth());
		return copy;
	}
}
