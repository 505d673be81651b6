/* Stand-in for Aspose (an office renderer and converter), which is not available here: the numbers of the kinds of node in a Word document's tree (see Node). */
package com.aspose.words;

/**
 * Kinds of node. Only COMMENT is called by the kit so far; the others serve the stand-in's own tree
 * (TABLE 5, CELL 7 and STRUCTURED_DOCUMENT_TAG 28 are the numbers the kit's other callers pass).
 */
public final class NodeType {

	/** A reviewer's comment. */
	public static final int COMMENT = 19;

	public static final int DOCUMENT = 1;
	public static final int SECTION = 2;
	public static final int BODY = 3;
	public static final int TABLE = 5;
	public static final int ROW = 6;
	public static final int CELL = 7;
	public static final int PARAGRAPH = 8;
	public static final int BOOKMARK_START = 9;
	public static final int BOOKMARK_END = 10;
	public static final int SHAPE = 18;
	public static final int RUN = 21;
	public static final int FIELD_START = 22;
	public static final int FIELD_END = 24;
	public static final int STRUCTURED_DOCUMENT_TAG = 28;

	private NodeType() {
	}
}
