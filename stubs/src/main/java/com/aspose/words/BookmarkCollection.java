/* Stand-in for Aspose (an office renderer and converter), which is not available here: the bookmarks of a range of a Word document (see Bookmark). */
package com.aspose.words;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The bookmarks under a node: each BookmarkStart that has a BookmarkEnd of the same name. */
public class BookmarkCollection implements Iterable<Bookmark> {

	private final CompositeNode root;

	BookmarkCollection(final CompositeNode root) {
		this.root = root;
	}

	/** The bookmarks as they are now, in the order of their starts; the iterator cannot remove. */
	@Override
	public Iterator<Bookmark> iterator() {
		return List.copyOf(bookmarks()).iterator();
	}

	/** The bookmark of that name (regardless of case), or null. */
	public Bookmark get(final String bookmarkName) {
		for (final Bookmark bookmark : bookmarks()) {
			if (bookmark.getName().equalsIgnoreCase(bookmarkName)) {
				return bookmark;
			}
		}
		return null;
	}

	/** The number of bookmarks. */
	public int getCount() {
		return bookmarks().size();
	}

	List<Bookmark> bookmarks() {
		final List<Node> order = Node.documentOrder(this.root.top());
		final List<Bookmark> bookmarks = new ArrayList<>();
		for (final Node node : Node.documentOrder(this.root)) {
			if (node instanceof BookmarkStart) {
				final BookmarkStart start = (BookmarkStart) node;
				for (final Node other : order) {
					if (other instanceof BookmarkEnd && ((BookmarkEnd) other).name().equals(start.name())) {
						bookmarks.add(new Bookmark(start, (BookmarkEnd) other));
						break;
					}
				}
			}
		}
		return bookmarks;
	}
}
