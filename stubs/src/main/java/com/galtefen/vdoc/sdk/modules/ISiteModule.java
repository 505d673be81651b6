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
}
