/* Stand-in for the host platform, which is not available here: a topic of a site: a folder of pages and topics. */
package com.galtefen.easysite.dao.domain.impl;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.ITopic;

public class TopicImpl extends BaseDomain implements ITopic {

	private final BaseDomain parent;

	public TopicImpl(String name, BaseDomain parent) {
		super("topic", name);
		this.parent = parent;
	}

	/** The site or topic this topic stands in. */
	public BaseDomain getParent() {
		return parent;
	}
}
