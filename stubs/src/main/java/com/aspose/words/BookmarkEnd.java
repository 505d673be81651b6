/* Stand-in for Aspose (an office renderer and converter), which is not available here: the end of a bookmark of a Word document (see Node; written in the plain form as told in com.aspose.standin.PlainForm). */
package com.aspose.words;

/** Where a bookmark ends. */
public class BookmarkEnd extends Node {

	private final String name;

	/** A new BookmarkEnd of the bookmark of that name, for the document. */
	public BookmarkEnd(final Document doc, final String name) {
		this(name);
	}

	BookmarkEnd(final String name) {
		this.name = name;
	}

	String name() {
		return this.name;
	}

	@Override
	int nodeType() {
		return NodeType.BOOKMARK_END;
	}

	@Override
	Node copy() {
		return new BookmarkEnd(this.name);
	}
}
