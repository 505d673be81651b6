/* Stand-in for the host platform, which is not available here: a block of a page that holds other widgets. */
package com.galtefen.vdoc.sdk.interfaces.ui;

import java.util.List;

public interface IBlock extends IWidget {

	/** The widgets of that kind the block holds, at any depth, in their order. */
	List<IWidget> getChildrenRecursively(Class<?> kind);
}
