/* Stand-in for Aspose (an office renderer and converter), which is not available here: the start of a bookmark of a Word document (see Node; written in the plain form as told in com.aspose.standin.PlainForm). */
package com.aspose.words;

/** Where a bookmark starts. */
public class BookmarkStart extends Node {

	private final String name;

	/** A new BookmarkStart of the bookmark of that name, for the document. */
	public BookmarkStart(final Document doc, final String name) {
		this(name);
	}

	BookmarkStart(final String name) {
		this.name = name;
	}

	String name() {
		return this.name;
	}

	@Override
	int nodeType() {
		return NodeType.BOOKMARK_START;
	}

	@Override
	Node copy() {
		return new BookmarkStart(this.name);
	}
}
