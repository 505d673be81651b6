/* Stand-in for the host platform, which is not available here: the site module: sites, their topics and pages. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.easysite.dao.domain.impl.PageImpl;
import com.galtefen.easysite.dao.domain.impl.SiteImpl;
import com.galtefen.easysite.dao.domain.impl.TopicImpl;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IElement;
import com.galtefen.vdoc.sdk.interfaces.IPageContainer;
import com.galtefen.vdoc.sdk.interfaces.ISite;
import com.galtefen.vdoc.sdk.interfaces.ITopic;
import com.galtefen.vdoc.sdk.modules.ISiteModule;

import java.util.ArrayList;
import java.util.Collection;

public class ProcessSiteModule extends ProcessModule implements ISiteModule {

	@Override
	public ISite getSiteByName(IContext context, String name) {
		return store().find(SiteImpl.class, name);
	}

	/** The topics directly in the site or topic. */
	@Override
	public Collection<ITopic> getTopics(IContext context, IElement parent) {
		return new ArrayList<>(store().all(TopicImpl.class, topic -> topic.getParent() == parent));
	}

	/** The pages directly in the site or topic. */
	@Override
	public Collection<IPageContainer> getPageContainers(IContext context, IElement parent) {
		return new ArrayList<>(store().all(PageImpl.class, page -> page.getParent() == parent));
	}
}
