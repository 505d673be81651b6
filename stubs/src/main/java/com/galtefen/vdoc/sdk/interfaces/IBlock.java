/* Stand-in for the host platform, which is not available here: a block of a site page: a layout holding blocks and components, each in the block itself or in one of its named targets (zones). */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;

public interface IBlock {

	IBlock getParentBlock();

	/** The components the block holds. */
	Collection<IContentComponent> getContentComponents();

	void addBlock(IBlock block);

	void addBlock(IBlock block, String target);

	void addComponent(IComponent component);

	void addComponent(IComponent component, String target);

	void setInnerCssClass(String cssClass);
}
