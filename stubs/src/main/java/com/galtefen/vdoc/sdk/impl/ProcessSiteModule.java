/* Stand-in for the host platform, which is not available here: the site module: sites, their topics and pages. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.easysite.dao.domain.impl.BlockImpl;
import com.galtefen.easysite.dao.domain.impl.BlockTemplateContainerImpl;
import com.galtefen.easysite.dao.domain.impl.ComponentImpl;
import com.galtefen.easysite.dao.domain.impl.PageImpl;
import com.galtefen.vdoc.sdk.interfaces.IBlock;
import com.galtefen.vdoc.sdk.interfaces.IBlockTemplateContainer;
import com.galtefen.vdoc.sdk.interfaces.IComponent;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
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

	private static final SiteExecutionContext EXECUTION_CONTEXT = new SiteExecutionContext();

	@Override
	public ITopic getTopic(IContext context, IElement parent, String name) {
		return store().first(TopicImpl.class, topic -> topic.getParent() == parent && topic.getName().equals(name));
	}

	@Override
	public IBlockTemplateContainer getBlockTemplateContainerByURI(IContext context, String uri) {
		return store().first(BlockTemplateContainerImpl.class, template -> template.getURI().equals(uri));
	}

	@Override
	public Collection<IBlockTemplateContainer> getBlockTemplateContainers(IContext context, ISite site, int type) {
		return new ArrayList<>(store().all(BlockTemplateContainerImpl.class, template -> template.getSite() == site));
	}

	@Override
	public IPageContainer getPageContainer(IContext context, ITopic topic, String name) {
		return store().first(PageImpl.class, page -> page.getParent() == topic && page.getName().equals(name));
	}

	/** A new page of the topic, made from the template. */
	@Override
	public IPageContainer createPageContainer(IContext context, ITopic topic, IBlockTemplateContainer template, String name, String label) {
		PageImpl page = store().add(new PageImpl(name, (TopicImpl) topic, ""));
		page.setLabel(label);
		page.setTemplate((BlockTemplateContainerImpl) template);
		store().record("created page " + name + " (" + label + ") in topic " + topic.getName() + " from template " + template.getName());
		return page;
	}

	@Override
	public void approve(IContext context, IPageContainer page) {
		((PageImpl) page).setApproved(true);
		store().record("approved page " + page.getName());
	}

	@Override
	public IBlock createBlock(IContext context) {
		return new BlockImpl("sys.layouts.simple");
	}

	@Override
	public BlocksFactory getBlocksFactory() {
		return new BlocksFactory();
	}

	@Override
	public ComponentsFactory getComponentsFactory() {
		return new ComponentsFactory();
	}

	@Override
	public IComponent createComponent(IContext context, String name) {
		return new ComponentImpl(name);
	}

	@Override
	public IProtocolSupport createProtocolSupport(String protocolUri) {
		return protocolUri == null ? null : store().byProtocolURI(protocolUri);
	}

	@Override
	public SiteExecutionContext getExecutionContext() {
		return EXECUTION_CONTEXT;
	}
}
