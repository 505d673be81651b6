/* Stand-in for the host platform, which is not available here: a version of a page's content. */
package com.galtefen.easysite.dao.domain.impl;

public class ContentVersionImpl {

	private final PageImpl page;
	private final int state;

	public ContentVersionImpl(PageImpl page, int state) {
		this.page = page;
		this.state = state;
	}

	public PageImpl getPage() {
		return page;
	}

	public int getState() {
		return state;
	}

	/** The root block of the version: its content. */
	public String getRootBlock() {
		return page.getContent();
	}
}
