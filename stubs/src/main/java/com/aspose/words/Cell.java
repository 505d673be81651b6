/* Stand-in for Aspose (an office renderer and converter), which is not available here: a cell of a table row of a Word document, which holds blocks (see Node; written in the plain form as told in com.aspose.standin.PlainForm). */
package com.aspose.words;

/** A cell: its children are blocks. */
class Cell extends CompositeNode {

	@Override
	int nodeType() {
		return NodeType.CELL;
	}
}
