/* Stand-in for the host platform, which is not available here: what opening or closing an entry of a tree calls. */
package com.galtefen.vdp.ui.framework.widgets.tree;

public interface TreeEntryStateListener {

	void onStateChanged(TreeEntry entry);
}
