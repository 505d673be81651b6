/* Stand-in for Aspose (an office renderer and converter), which is not available here: the pages of a PDF document, numbered from 1. */
package com.aspose.pdf;

import com.aspose.standin.PageModel;

import java.util.IdentityHashMap;
import java.util.Map;

/** The pages of a document. */
public class PageCollection {

	private final Document document;
	private final PageModel model;
	private final Map<PageModel.Page, Page> pages = new IdentityHashMap<>();

	PageCollection(final Document document, final PageModel model) {
		this.document = document;
		this.model = model;
	}

	/** The page of that number, 1 for the first. */
	public Page get_Item(final int index) {
		this.document.checkOpen();
		if (index < 1 || index > this.model.pages().size()) {
			throw new IndexOutOfBoundsException("Page " + index + " does not exist: pages are numbered from 1 to " + this.model.pages().size() + ".");
		}
		return this.pages.computeIfAbsent(this.model.pages().get(index - 1), page -> new Page(this.document, page));
	}
}
