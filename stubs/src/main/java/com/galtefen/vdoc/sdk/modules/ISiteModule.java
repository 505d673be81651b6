/* Stand-in for the host platform, which is not available here: the site module: sites, their topics and pages. */
package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IElement;
import com.galtefen.vdoc.sdk.interfaces.IPageContainer;
import com.galtefen.vdoc.sdk.interfaces.ISite;
import com.galtefen.vdoc.sdk.interfaces.ITopic;

import java.util.Collection;

public interface ISiteModule extends IModule {

	ISite getSiteByName(IContext context, String name) throws ModuleException;

	Collection<ITopic> getTopics(IContext context, IElement parent) throws ModuleException;

	Collection<IPageContainer> getPageContainers(IContext context, IElement parent) throws ModuleException;

	/** The topic of that name directly in the site or topic, or null. */
	ITopic getTopic(IContext context, IElement parent, String name) throws ModuleException;

	/** The page template at that address (/<site>/.templates/<name>), or null. */
	com.galtefen.vdoc.sdk.interfaces.IBlockTemplateContainer getBlockTemplateContainerByURI(IContext context, String uri) throws ModuleException;

	/** The page templates of the site (of that kind). */
	Collection<com.galtefen.vdoc.sdk.interfaces.IBlockTemplateContainer> getBlockTemplateContainers(IContext context, ISite site, int type) throws ModuleException;

	/** The page of that name directly in the topic, or null. */
	IPageContainer getPageContainer(IContext context, ITopic topic, String name) throws ModuleException;

	IPageContainer createPageContainer(IContext context, ITopic topic, com.galtefen.vdoc.sdk.interfaces.IBlockTemplateContainer template, String name, String label) throws ModuleException;

	/** Approves the page's content: it is published. */
	void approve(IContext context, IPageContainer page) throws ModuleException;

	com.galtefen.vdoc.sdk.interfaces.IBlock createBlock(IContext context) throws com.galtefen.vdoc.sdk.exceptions.SiteModuleException;

	com.galtefen.vdoc.sdk.impl.BlocksFactory getBlocksFactory();

	com.galtefen.vdoc.sdk.impl.ComponentsFactory getComponentsFactory();

	/** A component of that kind, for a page. */
	com.galtefen.vdoc.sdk.interfaces.IComponent createComponent(IContext context, String name) throws com.galtefen.vdoc.sdk.exceptions.SiteModuleException;

	/** The element of that protocol URI, or null. */
	com.galtefen.vdoc.sdk.supports.IProtocolSupport createProtocolSupport(String protocolUri);

	/** What the page on show is built with (its markers' values). */
	com.galtefen.vdoc.sdk.impl.SiteExecutionContext getExecutionContext();
}
