/* Stand-in for Aspose (an office renderer and converter), which is not available here: the range of a Word document's tree under a node (see Node), through which its bookmarks are reached. */
package com.aspose.words;

/** The part of a document under a node. */
public class Range {

	private final CompositeNode root;

	Range(final CompositeNode root) {
		this.root = root;
	}

	/** The bookmarks that start in the range, in document order. */
	public BookmarkCollection getBookmarks() {
		return new BookmarkCollection(this.root);
	}
}
