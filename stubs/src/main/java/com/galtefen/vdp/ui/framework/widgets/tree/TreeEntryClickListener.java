/* Stand-in for the host platform, which is not available here: what a click on an entry of a tree calls. */
package com.galtefen.vdp.ui.framework.widgets.tree;

public interface TreeEntryClickListener {

	void onClick(TreeEntry entry);
}
