/* Stand-in for Aspose (an office renderer and converter), which is not available here: the body of a section of a Word document, which holds its blocks (see Node; written in the plain form as told in com.aspose.standin.PlainForm). */
package com.aspose.words;

/** The blocks of a section: paragraphs, tables, block content controls. */
class Body extends CompositeNode {

	@Override
	int nodeType() {
		return NodeType.BODY;
	}

	@Override
	Node copy() {
		return new Body();
	}
}
