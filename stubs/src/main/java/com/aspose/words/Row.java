/* Stand-in for Aspose (an office renderer and converter), which is not available here: a row of a table of a Word document, made of cells (see Node; written in the plain form as told in com.aspose.standin.PlainForm). */
package com.aspose.words;

/** A row: its children are cells. */
class Row extends CompositeNode {

	@Override
	int nodeType() {
		return NodeType.ROW;
	}
}
