/* Stand-in for the host platform, which is not available here: a content of a site page: its root block; saving it records the page's blocks and components. */
package com.galtefen.easysite.dao.domain.impl;

import com.galtefen.vdoc.sdk.interfaces.IBlock;
import com.galtefen.vdoc.sdk.interfaces.IContent;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

public class ContentImpl implements IContent {

	private final PageImpl page;
	private final BlockImpl block;

	public ContentImpl(PageImpl page, BlockImpl block) {
		this.page = page;
		this.block = block;
	}

	@Override
	public IBlock getBlock() {
		return block;
	}

	@Override
	public void save(IContext context) {
		List<String> lines = new ArrayList<>();
		block.list(lines, "  ");
		Store.get().record("saved the content of page " + page.getName() + ":\n" + String.join("\n", lines));
	}
}
