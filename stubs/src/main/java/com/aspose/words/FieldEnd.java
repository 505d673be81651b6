/* Stand-in for Aspose (an office renderer and converter), which is not available here: the end of a field of a Word document (see Node; written in the plain form as told in com.aspose.standin.PlainForm). */
package com.aspose.words;

/** The end of the field opened by the nearest FieldStart before it. */
class FieldEnd extends Node {

	@Override
	int nodeType() {
		return NodeType.FIELD_END;
	}

	@Override
	Node copy() {
		return new FieldEnd();
	}
}
