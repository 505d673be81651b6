/* Stand-in for the host platform, which is not available here: a page template of a site (/<site>/.templates/<name>): the block new pages start from. */
package com.galtefen.easysite.dao.domain.impl;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IBlockTemplateContainer;

public class BlockTemplateContainerImpl extends BaseDomain implements IBlockTemplateContainer {

	private final SiteImpl site;
	private final BlockImpl block;

	public BlockTemplateContainerImpl(String name, SiteImpl site, BlockImpl block) {
		super("blockTemplateContainer", name);
		this.site = site;
		this.block = block;
	}

	public SiteImpl getSite() {
		return site;
	}

	public BlockImpl getBlock() {
		return block;
	}

	/** The template's address in the site module. */
	public String getURI() {
		return "/" + site.getName() + "/.templates/" + getName();
	}
}
