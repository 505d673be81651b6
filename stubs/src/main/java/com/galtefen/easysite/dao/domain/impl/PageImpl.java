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

	private BlockTemplateContainerImpl template;
	private ContentImpl first;
	private boolean approved;

	/** The template the page was made from. */
	public void setTemplate(BlockTemplateContainerImpl template) {
		this.template = template;
	}

	/** The first content starts with an empty copy of the template's block (a simple block when the page has no template); there is no other. */
	@Override
	public com.galtefen.vdoc.sdk.interfaces.IContent getContent(int index) {
		if (index != 0) {
			return null;
		}
		if (first == null) {
			first = new ContentImpl(this, template == null ? new BlockImpl("sys.layouts.simple") : template.getBlock().copy());
		}
		return first;
	}

	public boolean isApproved() {
		return approved;
	}

	public void setApproved(boolean approved) {
		this.approved = approved;
	}
}
