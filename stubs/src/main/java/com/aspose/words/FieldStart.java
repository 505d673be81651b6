/* Stand-in for Aspose (an office renderer and converter), which is not available here: the start of a field of a Word document, with its code (see Node; written in the plain form as told in com.aspose.standin.PlainForm). */
package com.aspose.words;

/** The start of a field: its code; the runs up to the matching FieldEnd are its result. */
class FieldStart extends Node {

	private final String code;

	FieldStart(final String code) {
		this.code = code;
	}

	/** The field code, as MERGEFIELD Name or HYPERLINK "url". */
	String code() {
		return this.code;
	}

	@Override
	int nodeType() {
		return NodeType.FIELD_START;
	}

	@Override
	Node copy() {
		return new FieldStart(this.code);
	}
}
