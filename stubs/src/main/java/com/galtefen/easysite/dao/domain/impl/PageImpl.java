/* Stand-in for the host platform, which is not available here: a page of a site, in the site or a topic, with its content. */
package com.galtefen.easysite.dao.domain.impl;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IPageContainer;

public class PageImpl extends BaseDomain implements IPageContainer {

	private final BaseDomain parent;
	private final String content;

	public PageImpl(String name, BaseDomain parent, String content) {
		super("page", name);
		this.parent = parent;
		this.content = content;
	}

	public BaseDomain getParent() {
		return parent;
	}

	public String getContent() {
		return content;
	}

	@Override
	public Object getNativeObject() {
		return this;
	}
}
