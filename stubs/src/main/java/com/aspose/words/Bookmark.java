/* Stand-in for Aspose (an office renderer and converter), which is not available here: a bookmark of a Word document, the content between a BookmarkStart and its BookmarkEnd (see Node), which can be read and replaced. */
package com.aspose.words;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A bookmark: a name and the content between its start and its end. */
public class Bookmark {

	private final BookmarkStart start;
	private final BookmarkEnd end;

	Bookmark(final BookmarkStart start, final BookmarkEnd end) {
		this.start = start;
		this.end = end;
	}

	/** The bookmark's name. */
	/** The node that starts the bookmark. */
	public BookmarkStart getBookmarkStart() {
		return this.start;
	}

	/** The node that ends the bookmark. */
	public BookmarkEnd getBookmarkEnd() {
		return this.end;
	}

	/** Removes the bookmark, keeping its text. */
	public void remove() {
		this.start.remove();
		this.end.remove();
	}

	public String getName() {
		return this.start.name();
	}

	/**
	 * The text between the start and the end: the runs' text (field results included, comments not),
	 * with "\r" for each paragraph mark crossed.
	 */
	public String getText() {
		final StringBuilder text = new StringBuilder();
		for (final Node node : between()) {
			if (node instanceof Run) {
				text.append(((Run) node).text());
			} else if (node instanceof Paragraph) {
				text.append(ControlChar.PARAGRAPH_BREAK);
			}
		}
		return text.toString();
	}

	/**
	 * Replaces the content between the start and the end with one run of that text, in the style of
	 * the first run removed. Other bookmarks' starts and ends in between stay. When the end is in a
	 * later paragraph of the same container, what is left of that paragraph joins the start's one.
	 * An empty (or null) text leaves the bookmark empty.
	 */
	public void setText(final String value) {
		final List<Node> between = between();
		final Set<Node> removed = new HashSet<>();
		Run firstRun = null;
		for (final Node node : between) {
			if (node instanceof BookmarkStart || node instanceof BookmarkEnd || insideRemoved(node, removed)) {
				continue;
			}
			if (node instanceof CompositeNode && node.isAncestorOf(this.end)) {
				continue;
			}
			if (firstRun == null && node instanceof Run) {
				firstRun = (Run) node;
			}
			node.remove();
			removed.add(node);
		}
		final CompositeNode startParagraph = this.start.parent();
		final CompositeNode endParagraph = this.end.parent();
		if (startParagraph != endParagraph && startParagraph instanceof Paragraph && endParagraph instanceof Paragraph
			&& startParagraph.parent() == endParagraph.parent()) {
			for (final Node node : List.copyOf(endParagraph.children())) {
				startParagraph.append(node);
			}
			endParagraph.remove();
		}
		if (value != null && !value.isEmpty()) {
			startParagraph.insertAfter(new Run(value, firstRun == null ? null : firstRun.styleName()), this.start);
		}
	}

	/** The nodes strictly between the start and the end, in document order. */
	private List<Node> between() {
		final List<Node> order = Node.documentOrder(this.start.top());
		final int from = order.indexOf(this.start);
		final int to = order.indexOf(this.end);
		if (from < 0 || to < 0) {
			throw new IllegalStateException("The bookmark " + getName() + " is no longer in the document.");
		}
		return to <= from ? List.of() : List.copyOf(order.subList(from + 1, to));
	}

	private static boolean insideRemoved(final Node node, final Set<Node> removed) {
		for (Node parent = node.parent(); parent != null; parent = parent.parent()) {
			if (removed.contains(parent)) {
				return true;
			}
		}
		return false;
	}
}
