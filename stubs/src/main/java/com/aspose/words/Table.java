/* Stand-in for Aspose (an office renderer and converter), which is not available here: a table of a Word document, made of rows (see Node; written in the plain form as told in com.aspose.standin.PlainForm). */
package com.aspose.words;

/** A table: its children are rows. */
class Table extends CompositeNode {

	@Override
	int nodeType() {
		return NodeType.TABLE;
	}
}
