/* Stand-in for Aspose (an office renderer and converter), which is not available here: a picture of a Word document (see Node; written in the plain form as told in com.aspose.standin.PlainForm). */
package com.aspose.words;

/** A picture: PNG bytes shown width x height points. */
class Shape extends Node {

	private final byte[] png;
	private final double width;
	private final double height;

	Shape(final byte[] png, final double width, final double height) {
		this.png = png;
		this.width = width;
		this.height = height;
	}

	byte[] png() {
		return this.png;
	}

	double width() {
		return this.width;
	}

	double height() {
		return this.height;
	}

	@Override
	int nodeType() {
		return NodeType.SHAPE;
	}

	@Override
	Node copy() {
		return new Shape(this.png, this.width, this.height);
	}
}
